/*
 * Lets the user search, download, pause and delete offline map data for cities through an
 * MKOfflineMap that is created in onCreate and destroyed in onDestroy. Two panels share the
 * screen: the city lists (hot cities and all supported cities) and the list of local downloads;
 * the click handlers toggle which one is visible. Picking a city or running search stores its id
 * in cityIdView, and start, stop, remove and onPause all parse that id. The activity is the map's
 * listener, so progress callbacks update the state text and reload the download list that
 * LocalMapAdapter shows.
 */
package com.ixdafen.rxdrone.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.SoundPlayer;

import java.util.ArrayList;

/**
 * 离线地图主页，demo将离线地图的城市列表，已下载管理、下载等功能均在该页面模拟实现
 */
public class OfflineActivity extends Activity implements MKOfflineMapListener {
	/**
	 * Created and initialised with this activity as listener in onCreate; initViews and every
	 * later handler call into it.
	 */
	private MKOfflineMap offlineMap = null;
	/**
	 * 已下载的离线地图信息列表
	 */
	private ArrayList<MKOLUpdateElement> updateElements = null;
	/**
	 * ui
	 */
	private TextView cityIdView, stateView, downloadCityView;
	private EditText cityInput;
	private ImageButton backButton;

	/**
	 * 离线地图管理列表适配器
	 */
	private LocalMapAdapter localMapAdapter = null;

	/*
	 * 点击热门城市列表按钮
	 */
	public void clickCityListButton(View view) {
		// Shows the city-list panel and hides the local map panel; clickLocalMapListButton does
		// the reverse, so exactly one panel is visible.
		SoundPlayer.getInstance().playEffect(2);
		LinearLayout cityList = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapList = (LinearLayout) findViewById(R.id.localmap_layout);
		cityList.setVisibility(View.VISIBLE);
		localMapList.setVisibility(View.GONE);
	}

	/*
	 * 点击下载管理列表
	 */
	public void clickLocalMapListButton(View view) {
		SoundPlayer.getInstance().playEffect(2);
		LinearLayout cityList = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapList = (LinearLayout) findViewById(R.id.localmap_layout);
		localMapList.setVisibility(View.VISIBLE);
		cityList.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

	/**
	 * 自定义离线地图列表适配器
	 */
	public class LocalMapAdapter extends BaseAdapter {

		/**
		 * 为每个组件直接填充数据，未采用数据绑定方式
		 */
		void bindView(View view, final MKOLUpdateElement entity) {
			final Button displayButton = (Button) view.findViewById(R.id.display);
			Button removeButton = (Button) view.findViewById(R.id.remove);
			TextView title;
			title = (TextView) view.findViewById(R.id.title);
			TextView update = (TextView) view.findViewById(R.id.update);

			TextView ratio = (TextView) view.findViewById(R.id.ratio);
			// Progress is shown as a percentage; for example, a ratio of 45 reads "45%".
			ratio.setText(entity.ratio + "%");

			title.setText(entity.cityName);
			// The update flag chooses between the two status strings.
			if (entity.update) {
				update.setText(R.string.city_can);
			} else {
				update.setText(R.string.city_new);
			}
			// The display button is enabled only when the download ratio is exactly 100, and its
			// handler only plays the click sound.
			if (entity.ratio != 100) {
				displayButton.setEnabled(false);
			} else {
				displayButton.setEnabled(true);
			}
			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPlayer.getInstance().playEffect(2);
					// Removes by this row's own city id, not the id in cityIdView, then reloads
					// the list so the removed row disappears.
					offlineMap.remove(entity.cityID);
					refreshLocalMaps();
				}
			});
			displayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPlayer.getInstance().playEffect(2);
				}
			});
		}
		@Override
		public int getCount() {
			// Reads the list that initViews and refreshLocalMaps assign; both replace a null
			// result with an empty list.
			return updateElements.size();
		}

		@Override
		public Object getItem(int position) {
			return updateElements.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MKOLUpdateElement entity = (MKOLUpdateElement) getItem(position);
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(OfflineActivity.this, R.layout.offline_localmap_list, null);
			bindView(view, entity);
			return view;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);

		// The map is created and initialised before initViews, which queries it for the hot city,
		// all-city and download lists.
		offlineMap = new MKOfflineMap();

		offlineMap.init(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy runs.
		offlineMap.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type){
			case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:{
				// For download updates, the state argument is the city id whose progress changed.
				// A null record means nothing is updated.
				MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
				if (update != null) {
					//更新 离线下载进度
					stateView.setText(String.format("%s : %d%%", update.cityName, update.ratio));
					refreshLocalMaps();
				}
				break;
			}case MKOfflineMap.TYPE_NEW_OFFLINE:{//新安装离线地图
				String msg = String.format("add offlinemap num:%d", state);
				break;
			}default:{
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// Integer.parseInt throws NumberFormatException unless cityIdView holds a number, so this
		// depends on the layout or a search having set one. A download still running for that city
		// is paused when the activity leaves the foreground.
		int cityid = Integer.parseInt(cityIdView.getText().toString());
		MKOLUpdateElement update = offlineMap.getUpdateInfo(cityid);
		if (update != null && update.status == MKOLUpdateElement.DOWNLOADING) {
			//停止下载
			offlineMap.pause(cityid);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 根据cityid删除已下载的离线地图信息
	 */
	public void remove(View view) {
		SoundPlayer.getInstance().playEffect(2);
		// Deletes the map for the city id last set by search, not for a row in the list.
		int cityid = Integer.parseInt(cityIdView.getText().toString());
		offlineMap.remove(cityid);
		LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.city_delete) + cityid);
		refreshLocalMaps();
	}

	/*
	 * 根据cityName搜索离线地图
	 */
	public void search(View view) {
		SoundPlayer.getInstance().playEffect(2);
		ArrayList<MKOLSearchRecord> records = offlineMap.searchCity(cityInput.getText().toString());
		// Only a single match is accepted. No result or several results show the not-supported
		// toast and leave cityIdView unchanged.
		if (records != null && records.size() == 1) {

			// The id written here is the one that start, stop, remove and onPause later parse.
			cityIdView.setText(records.get(0).cityID + "");
			String stringBuilder = MainApplication.getInstance().getString(R.string.city_d) + records.get(0).cityName;
			downloadCityView.setText(stringBuilder);
		} else {
			LogHelper.showToastInDefaultStyle(getString(R.string.city_notsupport));
		}
	}

	/*
	 * 根据cityid启动下载
	 */
	public void start(View view) {
		SoundPlayer.getInstance().playEffect(2);
		stateView.setVisibility(View.VISIBLE);
		int cityid = Integer.parseInt(cityIdView.getText().toString());
		// Shows the id at 0 percent, for example "131 : 0%", until progress callbacks replace it
		// with the city name and the real ratio.
		stateView.setText(String.format("%s : %d%%", cityid, 0));
		offlineMap.start(cityid);

		// Switches to the local map panel so the new download row is visible.
		clickLocalMapListButton(null);
		LogHelper.showToastInDefaultStyle(MainApplication.getInstance().getString(R.string.city_start) + cityid);
		refreshLocalMaps();
	}

	/*
	 * 根据城市id停止下载
	 */
	public void stop(View view) {
		SoundPlayer.getInstance().playEffect(2);
		int cityid = Integer.parseInt(cityIdView.getText().toString());
		// Pauses rather than deletes, so the record stays in the local list.
		offlineMap.pause(cityid);
		LogHelper.showToastInDefaultStyle( MainApplication.getInstance().getString(R.string.city_stop) + cityid);
		refreshLocalMaps();
	}

	private void initViews() {
		cityIdView = (TextView) findViewById(R.id.cityid);
		cityInput = (EditText) findViewById(R.id.city);
		stateView = (TextView) findViewById(R.id.state);
		downloadCityView = (TextView) findViewById(R.id.download_city);
		backButton = findViewById(R.id.offline_back);

		downloadCityView.setText(getString(R.string.city_d) + "北京市");//设置默认城市为北京

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayer.getInstance().playEffect(2);
				onBackPressed();
			}
		});
		//获取热门城市列表
		final ListView hotCityList = (ListView) findViewById(R.id.hotcitylist);
		ArrayList<String> hotCityNames = new ArrayList<String>();
		// Holds city names at the same positions as the display strings, so a clicked position
		// maps back to a name that search then resolves to an id.
		final ArrayList<String> hotCityIds = new ArrayList<String>();
		// A null result from the map leaves the hot city list empty.
		ArrayList<MKOLSearchRecord> records2 = offlineMap.getHotCityList();
		if (records2 != null) {
			for (MKOLSearchRecord r : records2) {
				// Each entry reads as name(id) followed by "   --" and the size from formatSize.
				hotCityNames.add(r.cityName + "(" + r.cityID + ")   --" + formatSize(r.dataSize));
				hotCityIds.add(r.cityName);
			}
		}
		hotCityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hotCityNames));
		hotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityInput.setText(hotCityIds.get(position));
				search(null);
			}
		});

		//获取所有支持离线地图的城市
		final ListView allCityList = (ListView) findViewById(R.id.allcitylist);
		ArrayList<String> allCityNames = new ArrayList<String>();
		final ArrayList<String> allCityIds = new ArrayList<String>();
		ArrayList<MKOLSearchRecord> records3 = offlineMap.getOfflineCityList();
		if (records3 != null) {
			for (MKOLSearchRecord r : records3) {
				allCityNames.add(r.cityName + "(" + r.cityID + ")   --" + formatSize(r.dataSize));
				allCityIds.add(r.cityName);
			}
		}
		allCityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, allCityNames));
		allCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityInput.setText(allCityIds.get(position));
				search(null);
			}
		});

		LinearLayout cityList = (LinearLayout) findViewById(R.id.citylist_layout);
		LinearLayout localMapList = (LinearLayout) findViewById(R.id.localmap_layout);
		localMapList.setVisibility(View.GONE);
		cityList.setVisibility(View.VISIBLE);

		// A null result becomes an empty list, so the adapter's getCount never dereferences null.
		updateElements = offlineMap.getAllUpdateInfo();
		if (updateElements == null) {
			updateElements = new ArrayList<MKOLUpdateElement>();
		}

		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		localMapAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(localMapAdapter);
	}

	public void refreshLocalMaps() {
		// Reloads the whole list from the map instead of patching it, then tells the ListView to
		// redraw.
		updateElements = offlineMap.getAllUpdateInfo();
		if (updateElements == null) {
			updateElements = new ArrayList<MKOLUpdateElement>();
		}
		localMapAdapter.notifyDataSetChanged();
	}

	/**
	 * 格式化单位
	 */
	public String formatSize(long size) {
		String str = "";
		// Sizes below 1048576 bytes become whole kilobytes by integer division: 524288 gives
		// "512K" and 1000 gives "0K". Larger sizes get one decimal in megabytes: 3145728 gives
		// "3.0M".
		if (size < 1048576) {
			str = String.format("%dK", size / 1024);
		} else {
			str = String.format("%.1fM", size / (1024.0 * 1024.0));
		}
		return str;
	}

}
