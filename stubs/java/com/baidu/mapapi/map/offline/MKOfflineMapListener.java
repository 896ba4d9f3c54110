/* Stand-in for the Baidu Map SDK's MKOfflineMapListener: told of offline map changes. */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    /**
     * @param type  MKOfflineMap.TYPE_DOWNLOAD_UPDATE (state is then a city id) or
     *              MKOfflineMap.TYPE_NEW_OFFLINE (state is then a count of new packages)
     */
    void onGetOfflineMapState(int type, int state);
}
