/*
 * The QR code screen: its scan button asks a QR scanner app for a code. A scanned "address:port",
 * or a bare address, becomes the cabin's address (and port), stored and reloaded as
 * UserSettingsFragment's address dialog does; the screen shows the stored address.
 */
package prime.guardiancabin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.LocaleHelper;

public class QrFragment extends Fragment {

    public static final String TAG = "QrFragment";

    private static final int REQUEST_SCAN_QR_CODE = 1;

    String title = "";
    View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qr, container, false);
        title = getString(R.string.qr_code);

        ShowCabinAddress();

        Button btn_qr_scan = view.findViewById(R.id.btn_qr_scan);
        btn_qr_scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // the scanner app answers with the code under SCAN_RESULT
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
                } catch (ActivityNotFoundException e) {
                    ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), getString(R.string.err_qr_no_scanner));
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN_QR_CODE || resultCode != Activity.RESULT_OK || data == null)
            return;

        String contents = data.getStringExtra("SCAN_RESULT");
        // "address:port" or a bare address, the address a dotted quad with octets up to 255
        boolean isAddress = contents != null && contents.matches("^\\d{1,3}(\\.\\d{1,3}){3}(:\\d{1,5})?$");
        String[] parts = isAddress ? contents.split(":") : new String[0];
        for (int i = 0; isAddress && i < 4; i++) {
            if (Integer.valueOf(parts[0].split("\\.")[i]) > 255)
                isAddress = false;
        }
        if (!isAddress) {
            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), contents);
            return;
        }

        LocaleHelper.setPreferencesData(view.getContext(), getString(R.string.PREF_ATM_IP_ADDRESS), parts[0]);
        if (parts.length > 1)
            LocaleHelper.setPreferencesData(view.getContext(), getString(R.string.PREF_SERVER_PORT), parts[1]);

        GlobalApplication globalVariable = (GlobalApplication) getActivity().getApplicationContext();
        ((MainActivity) getActivity()).arg.clear();
        globalVariable.LoadDefault();

        ShowCabinAddress();
    }

    // the address and port that the next message goes to
    private void ShowCabinAddress() {
        TextView tv_qr_address = view.findViewById(R.id.tv_qr_address);
        tv_qr_address.setText(GlobalApplication.getCabinMasterIp() + ":" + GlobalApplication.getCommandPort());
    }
}
