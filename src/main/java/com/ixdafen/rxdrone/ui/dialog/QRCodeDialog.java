/*
 * Turns the SSID, password and save flag from the arguments into Wi-Fi QR text, encodes it with
 * ZXing and scales it to a bitmap of MODULE_PX pixels per cell. The dialog cannot be cancelled, so
 * only its two buttons close it. Each button dismisses the dialog and then passes the result to
 * the listener. The listener lives only in the field, not in the arguments, so a dialog that
 * Android recreates from its arguments has none until setOnCompletedListener is called again.
 */
package com.ixdafen.rxdrone.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseDialogFragment;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.callback.Consumer;

import java.util.Collections;

/**
 * Shows the hotspot's Wi-Fi credentials as a QR code for the device's camera to scan. The text
 * is the common Wi-Fi QR form, "WIFI:T:WPA;S:ssid;P:password;;" (T:nopass without a password),
 * with a "SAVE:1" field when the device is to keep the network. "Done" reports true once the
 * user saw the device take it, cancel reports false.
 */
public class QRCodeDialog extends BaseDialogFragment implements View.OnClickListener {
    /** Rendered pixels per module. */
    private static final int MODULE_PX = 8;

    /**
     * Null means a button click only dismisses the dialog and reports nothing.
     */
    private Consumer<Boolean> completedListener;

    /**
     * A null or empty password produces T:nopass with no P field. The SSID is read back with an
     * empty default, so a null SSID becomes "".
     */
    public static QRCodeDialog newInstance(String ssid, String password, boolean save) {
        QRCodeDialog dialog = new QRCodeDialog();
        Bundle args = new Bundle();
        args.putString("ssid", ssid);
        args.putString("password", password);
        args.putBoolean("save", save);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnCompletedListener(Consumer<Boolean> listener) {
        completedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        // Back and outside touches do not close the dialog, so the user has to leave through
        // tv_cancel or tv_confirm, and both report to the listener.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qr_code, container, false);
        // Without newInstance there are no arguments, so the empty bundle gives SSID "", a null
        // password and save false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String ssid = args.getString("ssid", "");
        ((TextView) view.findViewById(R.id.tv_title)).setText(ssid);
        ImageView codeView = view.findViewById(R.id.qr_code_view);
        try {
            // Width and height 0 make QRCodeWriter return its smallest matrix, one cell per module
            // plus the quiet zone. render does the scaling. The UTF-8 hint lets non-ASCII SSIDs
            // and passwords encode.
            codeView.setImageBitmap(render(new QRCodeWriter().encode(
                    buildWifiText(ssid, args.getString("password"), args.getBoolean("save")),
                    BarcodeFormat.QR_CODE, 0, 0, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"))));
        } catch (WriterException | IllegalArgumentException e) {
            // When encoding fails, the image view keeps whatever the layout gives it, and the
            // buttons are still wired.
            Logger.warning(tag, "QR code not built: " + e.getMessage());
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only tv_confirm reports true. Any other view using this listener, which here is
        // tv_cancel, reports false.
        dismiss();
        if (completedListener != null) {
            completedListener.accept(v.getId() == R.id.tv_confirm);
        }
    }

    /**
     * Example: SSID "My;Net", empty password and save true give
     * "WIFI:T:nopass;S:My\;Net;SAVE:1;;". The SSID must not be null, because escape calls
     * toCharArray on it.
     */
    static String buildWifiText(String ssid, String password, boolean save) {
        StringBuilder sb = new StringBuilder("WIFI:T:");
        sb.append(TextUtils.isEmpty(password) ? "nopass" : "WPA");
        sb.append(";S:").append(escape(ssid)).append(';');
        if (!TextUtils.isEmpty(password)) {
            sb.append("P:").append(escape(password)).append(';');
        }
        if (save) {
            sb.append("SAVE:1;");
        }
        // This final ';' closes the record after the last field's own ';', which gives the ";;"
        // ending.
        return sb.append(';').toString();
    }

    /** Backslash before the characters the Wi-Fi QR form reserves. */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only backslash, semicolon, comma, colon and double quote get a backslash, so "a:b"
            // becomes "a\:b".
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /** The symbol with its quiet zone, MODULE_PX pixels a module. */
    private static Bitmap render(BitMatrix modules) {
        // Only the width is read because a QR matrix is square. A 29-cell matrix gives a 232-pixel
        // side.
        int side = modules.getWidth() * MODULE_PX;
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Integer division maps each pixel to its cell, so pixels 16 to 23 all read cell
                // 2.
                pixels[y * side + x] = modules.get(x / MODULE_PX, y / MODULE_PX) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }
}
