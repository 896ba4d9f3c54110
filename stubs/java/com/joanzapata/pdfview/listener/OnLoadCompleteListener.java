/* Stand-in for android-pdfview's OnLoadCompleteListener: told once the document is open. */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
