/*
 * Shows the device command menu and turns each button press into a command sent through
 * CommandAsyncTask. All seven buttons share the one listener, which switches on the view id. Most
 * commands open a CustomDialogFragment loaded with a title, message texts, a message code and a
 * timeout taken from resources; that dialog then sends the command itself. Removing the SIM PIN
 * first asks for the PIN in an AlertDialog and builds and sends the JSON request here. The title
 * field is shared by every case and is read again later by the PIN dialog's OK callback.
 */
package prime.guardiancabin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;

public class CommandsFragment extends Fragment
{
    /**
     * Holds the PIN from the last OK press in the removal dialog; it is overwritten on every press
     * and sent exactly as typed.
     */
    private String s_pin = "";
    private String s_puk = "";
    /**
     * Each PIN submission builds a new task and stores it here, replacing the previous one.
     */
    CommandAsyncTask commandAsyncTask;

    /**
     * Each command case sets this before opening its dialog. The PIN OK callback reads the field
     * when it is clicked, not when it is built, so it uses whatever value the field holds at that
     * moment.
     */
    String title = "";
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_commands, container, false);
        Button btnRequestParam = view.findViewById(R.id.btn_request_parameters);
        Button btnRestart = view.findViewById(R.id.btn_restart_device);
        Button btnRemovePin = view.findViewById(R.id.btn_remove_sim_pin);
        Button btnUnblockPin = view.findViewById(R.id.btn_unblock_sim_pin);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnFactoryReset = view.findViewById(R.id.btn_factory_settings);
        Button btnLocation = view.findViewById(R.id.btn_location);

        // A new button needs both this registration and a case in the switch in btnClick, or
        // pressing it does nothing.
        btnRequestParam.setOnClickListener(btnClick);
        btnRestart.setOnClickListener(btnClick);
        btnRemovePin.setOnClickListener(btnClick);
        btnUnblockPin.setOnClickListener(btnClick);
        btnCancel.setOnClickListener(btnClick);
        btnFactoryReset.setOnClickListener(btnClick);
        btnLocation.setOnClickListener(btnClick);

        return view;
    }

    private View.OnClickListener btnClick = new View.OnClickListener()
    {
        @Override
        @SuppressLint("ResourceType")
        public void onClick(View view)
        {
            // The views, the builder and the dialog fragment are new on every click, so no input
            // or dialog state carries over between presses.
            final EditText input = new EditText(view.getContext()); //Pin Input
            final EditText pukInput = new EditText(view.getContext());
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            CustomDialogFragment dialogFrag = new CustomDialogFragment();
            String info_1, info_2 ;

            switch (view.getId())
            {
                case R.id.btn_request_parameters:
                    title = getString(R.string.menu_request_parameters);
                    info_1 = getString(R.string.diag_request_parameters);
                    info_2 = "";
                    // Message codes and timeouts are integer resources read as strings and parsed,
                    // which is why the ResourceType lint check is suppressed. A non-numeric value
                    // throws here, and this listener does not catch it.
                    dialogFrag.InitDialogParameters(title, info_1, info_2,
                            Integer.parseInt(getString(R.integer.MSGCODE_REQUEST_ALL_PARAMETERS)),
                            Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_REQUEST_ALL_PARAMETERS)));

                    // The title doubles as the fragment tag under the activity's fragment manager.
                    dialogFrag.show(getActivity().getSupportFragmentManager(), title);
                    break;

                case R.id.btn_restart_device:
                    title = getString(R.string.menu_restart_device);
                    info_1 = getString(R.string.diag_restart_device);
                    info_2 = "";
                    dialogFrag.InitDialogParameters(title, info_1, info_2,
                            Integer.parseInt(getString(R.integer.MSGCODE_RESTART_DEVICE)),
                            Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_RESTART_DEVICE)));

                    dialogFrag.show(getActivity().getSupportFragmentManager(), title);

                    break;
                case R.id.btn_remove_sim_pin:
                    title = getString(R.string.menu_remove_sim_pin);
                    // PIN removal uses a plain AlertDialog rather than CustomDialogFragment
                    // because a PIN has to be entered before anything is sent.
                    builder.setTitle(getString(R.string.const_pin) + "?");
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    InputFilter[] FilterArray = new InputFilter[1];
                    // The length filter stops input at four characters, and the number input type
                    // restricts it to digits. Shorter or empty input is not rejected and is sent
                    // as entered.
                    FilterArray[0] = new InputFilter.LengthFilter(4);
                    input.setFilters(FilterArray);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Any exception from building the JSON, parsing a resource or starting
                            // the task is caught below and shown as a failure dialog with the
                            // exception text.
                            try
                            {
                                s_pin = input.getText().toString();
                                JSONObject jsonObject = new JSONObject();
                                // The request carries the disable-SIM-PIN message code, function
                                // code 1 and the PIN, each under a key taken from string
                                // resources.
                                jsonObject.put(getString(R.string.MessageCode), Integer.parseInt(getString(R.integer.MSGCODE_DISABLE_SIM_PIN)));
                                jsonObject.put(getString(R.string.FunctionCode), 1);
                                jsonObject.put(getString(R.string.PIN), s_pin);
                                String outMsg = jsonObject.toString();
                                commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                                // The task gets the current activity and the activity's fragment
                                // manager before execute is called with the title, the JSON text
                                // and the timeout.
                                commandAsyncTask.updateActivity(getActivity(), getActivity()
                                        .getSupportFragmentManager());
                                commandAsyncTask.execute(title,outMsg, Integer.parseInt(getString(R
                                        .integer.TIMEOUT_MSGCODE_DISABLE_SIM_PIN)));
                            }
                            catch (Exception e)
                            {
                                ((MainActivity) getActivity()).showCustomDialog(title, false,
                                        getString(R.string.info_failed), e.toString());
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Cancel only closes the prompt and sends nothing.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    break;
                case R.id.btn_unblock_sim_pin:
                    // Unblocking is delegated to ExampleDialog, shown under this fragment's
                    // manager with the unblock menu title as its tag.
                    openDialog();
                    break;
                case R.id.btn_cancel:
                    HomeFragment homeFragment = new HomeFragment();
                    // Replaces whatever is in fragment_container with a new HomeFragment. Adding
                    // the transaction to the back stack lets the back button return to this menu.
                    FragmentTransaction fragTransaction = getFragmentManager().beginTransaction();
                    fragTransaction.replace(R.id.fragment_container, homeFragment);
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                    break;
                case R.id.btn_factory_settings:
                    title = getString(R.string.menu_factory_settings);
                    info_1 = getString(R.string.diag_reset_factory_settings);
                    info_2 = "";
                    dialogFrag.InitDialogParameters(title, info_1, info_2,
                            Integer.parseInt(getString(R.integer.MSGCODE_RESET_FACTORY_SETTINGS)),
                            Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_RESET_FACTORY_SETTINGS)));

                    dialogFrag.show(getActivity().getSupportFragmentManager(), title);
                    break;
                case R.id.btn_location:
                    title = getString(R.string.menu_update_location);
                    info_1 = getString(R.string.diag_update_location);
                    info_2 = "";
                    dialogFrag.InitDialogParameters(title, info_1, info_2,
                            Integer.parseInt(getString(R.integer.MSGCODE_SET_LOCATION)),
                            Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_SET_LOCATION)));

                    dialogFrag.show(getActivity().getSupportFragmentManager(), title);
                    break;
            }
        }
    };

    /**
     * Used only by the unblock-PIN case.
     */
    private void openDialog()
    {
        ExampleDialog exampleDialog = new ExampleDialog();
        exampleDialog.show(getFragmentManager(), getString(R.string.menu_unblock_sim_pin));
    }
}
