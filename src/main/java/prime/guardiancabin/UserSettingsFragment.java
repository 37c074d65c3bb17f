/*
 * Builds a settings screen whose buttons show values read from stored preferences through
 * LocaleHelper and let the user change them. The IP address and port buttons open an AlertDialog
 * with an EditText; OK writes the text back under the same key, updates the button and calls
 * LoadDefault on the GlobalApplication. The vibration button flips the stored text between the on
 * and off strings, and the QR button swaps in a QrFragment. The language panel fills a
 * NumberPicker from two parallel string arrays and, on change, saves the locale and recreates the
 * activity. onCreateView wires all of this, then calls PrepAndLoadLanguage, which needs the
 * inflated view to already contain the language widgets.
 */
package prime.guardiancabin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;

import prime.guardiancabin.model.UserLanguage;
import prime.guardiancabin.util.GlobalApplication;
import prime.guardiancabin.util.LocaleHelper;

public class UserSettingsFragment extends Fragment {

    public static final String TAG = "UserSettingsFragment";

    String title = "";
    /**
     * Language entries built by PrepAndLoadLanguage; a list index equals the matching NumberPicker
     * value, so the picker listener maps newVal straight back to a key and display name.
     */
    private ArrayList<UserLanguage> lang_List=new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself; the listeners below capture this view to find widgets later.
        final View view = inflater.inflate(R.layout.fragment_usersettings, container, false);

        final Button btn_u_s_lang = view.findViewById(R.id.btn_lang);
        btn_u_s_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout linear_u_s_lang = view.findViewById(R.id.rl_u_s_lang);
                // The language button only toggles the picker panel, which onCreateView hides at
                // the end, so the first tap shows it.
                linear_u_s_lang.setVisibility(linear_u_s_lang.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });


        // Define the range (255.255.255.255)
        InputFilter[] filters = new InputFilter[] {
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // end > start means text is being inserted; a deletion has an empty source
                        // and falls through to null, so it is always accepted.
                        if (end > start) {
                            String destTxt = dest.toString();
                            // Builds the text as it would read after the edit, so the whole result
                            // is checked rather than the typed characters alone; e.g. dest
                            // "192.16" with "8" inserted at position 6 gives "192.168".
                            String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                            // The nested optional groups accept any prefix of a dotted quad, up to
                            // four runs of one to three digits separated by dots, so partial input
                            // such as "10." or "10.0.0" passes while a letter, a fourth dot or
                            // four digits in a row is refused.
                            if (!resultingTxt.matches ("^\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3}(\\." +
                                    "(\\d{1,3})?)?)?)?)?)?")) {
                                // Returning an empty string drops the typed text and leaves the
                                // field as it was.
                                return "";
                            } else {
                                // split drops trailing empty strings, so "10." yields only "10"
                                // and Integer.valueOf never receives an empty part.
                                String[] splits = resultingTxt.split("\\.");
                                for (int i=0; i<splits.length; i++) {
                                    // Each octet is capped at 255; typing "6" after "25" gives 256
                                    // and the keystroke is rejected.
                                    if (Integer.valueOf(splits[i]) > 255) {
                                        return "";
                                    }
                                }
                            }
                        }
                        // null tells the framework to keep the source text unchanged.
                        return null;
                    }
                }
        };


        // Load stored IP address
        final Button btn_u_s_cabin_ip_addr = view.findViewById(R.id.btn_cabin_ip_address);
        // The key comes from a string resource, so reading here and writing in the OK handler use
        // the same key.
        final String searchKey = getString(R.string.PREF_ATM_IP_ADDRESS);

        // Empty default when nothing is stored yet, so the button starts blank.
        final String atmIpAddr = LocaleHelper.getPreferencesData(view.getContext(), searchKey,"");
        btn_u_s_cabin_ip_addr.setText(atmIpAddr);

        View.OnClickListener ipAddressClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                // A new EditText is made for each dialog and prefilled with the address the
                // button shows, the one last stored.
                final EditText input = new EditText(view.getContext());

                builder.setTitle(getString(R.string.atm_ip_addr) +"?");
                input.setText(btn_u_s_cabin_ip_addr.getText());
                // The octet filter above limits what can be typed into the dialog field.
                input.setFilters(filters);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user_data= input.getText().toString();
                        if(!btn_u_s_cabin_ip_addr.getText().toString().equals(user_data)){
                            btn_u_s_cabin_ip_addr.setText(user_data);
                            LocaleHelper.setPreferencesData(view.getContext(),searchKey,user_data);

                            // The fragment must be hosted in a MainActivity whose application
                            // context is a GlobalApplication, since both are cast here; the
                            // activity's arg collection is cleared before LoadDefault is called.
                            GlobalApplication globalVariable = (GlobalApplication)getActivity().getApplicationContext();
                            ((MainActivity)getActivity()).arg.clear();
                            globalVariable.LoadDefault();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();


            }
        };



        btn_u_s_cabin_ip_addr.setOnClickListener(ipAddressClickListener);


        final Button btn_u_s_port = view.findViewById(R.id.btn_cabin_port);
        final String searchKeyPort = getString(R.string.PREF_SERVER_PORT);
        final String storedValuePort = LocaleHelper.getPreferencesData(view.getContext(), searchKeyPort,"");
        btn_u_s_port.setText(storedValuePort);

        View.OnClickListener portClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());

                builder.setTitle(getString(R.string.host_port) +"?");
                input.setText(btn_u_s_port.getText());
                // Numeric keyboard only; unlike the IP field, no InputFilter is set, so length and
                // range are not limited here.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user_data= input.getText().toString();
                        if(!btn_u_s_port.getText().toString().equals(user_data)){
                            btn_u_s_port.setText(user_data);
                            LocaleHelper.setPreferencesData(view.getContext(),searchKeyPort,user_data);

                            // Unlike the IP handler, only LoadDefault is called and the activity's
                            // arg collection is left as it is.
                            GlobalApplication globalVariable = (GlobalApplication)getActivity().getApplicationContext();
                            globalVariable.LoadDefault();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        };
        btn_u_s_port.setOnClickListener(portClickListener);


        // vibration on/off toggle
        final Button btn_u_s_vibration = view.findViewById(R.id.btn_vibration);
        final String searchKeyVibration = getString(R.string.PREF_VIBRATION);
        // Defaults to "Off" when no value has been stored.
        final String storedValueVibration = LocaleHelper.getPreferencesData(view.getContext(), searchKeyVibration,"Off");
        btn_u_s_vibration.setText(storedValueVibration);
        View.OnClickListener vibrationClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                String user_data ="";
                // The new text is the opposite of the button's current text, compared with "On"
                // ignoring case.
                if(btn_u_s_vibration.getText().toString().equalsIgnoreCase("On"))
                    user_data = getString(R.string.const_off);
                else
                    user_data = getString(R.string.const_on);

                btn_u_s_vibration.setText(user_data);
                // The displayed label itself is stored as the preference value.
                LocaleHelper.setPreferencesData(view.getContext(),searchKeyVibration,user_data);
            }
        };
        btn_u_s_vibration.setOnClickListener(vibrationClickListener);



        // open the QR code screen
        final Button btn_u_s_qr_code = view.findViewById(R.id.btn_qr_code);
        View.OnClickListener qr_codeClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                QrFragment nextFrag = new QrFragment();
                // addToBackStack lets Back return from the QR screen to this settings screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, nextFrag,"QrFragment")
                        .addToBackStack(null)
                        .commit();
            }
        };
        btn_u_s_qr_code.setOnClickListener(qr_codeClickListener);


        final LinearLayout linear_u_s_lang = view.findViewById(R.id.rl_u_s_lang);
        // The panel starts hidden and is shown by the language button.
        linear_u_s_lang.setVisibility(View.GONE);

        PrepAndLoadLanguage(inflater, container,view);

        return view;
    }




    /**
     * Rebuilds lang_List from language_list (display names) and language_list_key (codes), paired
     * by index, so the name array must be at least as long as the key array. It then labels the
     * language button and sets up the picker and its change listener.
     */
    public void PrepAndLoadLanguage(LayoutInflater inflater, ViewGroup container,final View view) {
        // load the default language
        lang_List.clear();

        String[] areaValue = getResources().getStringArray(R.array.language_list);
        String[] areaKey = getResources().getStringArray(R.array.language_list_key);
        String[] data_lang=new String[areaKey.length];

        for(int i=0;i<areaKey.length;i++) {
            UserLanguage u_s_list=new UserLanguage();
            u_s_list.b_key=areaKey[i];
            u_s_list.b_value=areaValue[i];
            lang_List.add(u_s_list);
            // The picker shows the key strings, not the display names.
            data_lang[i]=areaKey[i];
        }
        String u_s_lang_id = LocaleHelper.getLanguage(view.getContext());

        Button btn_lang = view.findViewById(R.id.btn_lang);
        // Only "en" and "tr" relabel the button, using fixed indexes 0 and 1, so the arrays must
        // list those languages first and in that order; any other code leaves the text from the
        // layout.
        if("en".equals(u_s_lang_id))
            btn_lang.setText(lang_List.get(0).b_value);
        else if("tr".equals(u_s_lang_id))
            btn_lang.setText(lang_List.get(1).b_value);



        NumberPicker picker_u_s_lang = view.findViewById(R.id.np_u_s_lang);
        picker_u_s_lang.setMinValue(0);
        // Values 0 to size-1 map one to one onto lang_List indexes.
        picker_u_s_lang.setMaxValue(lang_List.size()-1);
        picker_u_s_lang.setDisplayedValues(data_lang);
        // Selects the entry whose key equals the current language; with no match the picker keeps
        // its initial value.
        for(int i=0;i<lang_List.size();i++){
            if(lang_List.get(i).b_key.equals(u_s_lang_id))
                picker_u_s_lang.setValue(i);
        }

        picker_u_s_lang.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Button btn = view.findViewById(R.id.btn_lang);

                String k_value=lang_List.get(newVal).b_value;
                btn.setText(k_value);

                // The locale is saved before recreate() so the rebuilt activity loads resources in
                // the new language.
                LocaleHelper.setLocale(view.getContext(), lang_List.get(newVal).b_key);
                getActivity().recreate();


                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // if the activity's state has already been saved during recreation.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new SettingsFragment())
                        .commitAllowingStateLoss();
            }
        });



    }





}
