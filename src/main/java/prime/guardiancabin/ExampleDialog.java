/*
 * Builds a dialog that asks for a PIN and a PUK and, when OK is pressed, packs them with a fixed
 * function code into a JSON request, which a CommandAsyncTask sends under the SIM-unblock title.
 * Cancel only cancels the dialog. The two text fields are looked up after both button listeners
 * are set but before the dialog is created. This works because the listeners run only once the
 * dialog is shown.
 */
package prime.guardiancabin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import prime.guardiancabin.util.CommandAsyncTask;

public class ExampleDialog extends AppCompatDialogFragment
{
    String title = "";

    CommandAsyncTask commandAsyncTask;

    private EditText et_pin;
    private EditText et_puk;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_signin, null);

        builder.setView(view)
                .setTitle(R.string.menu_unblock_sim_pin)
                .setNegativeButton(this.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.cancel();

                    }
                })
                .setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The text is read at click time rather than when the dialog is built, so
                        // it holds whatever the user typed, including empty strings.
                        String pin = et_pin.getText().toString();
                        String puk = et_puk.getText().toString();

                        String outMsg;
                        String title;

                        title = getString(R.string.menu_unblock_sim_pin);

                        try
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(getString(R.string.MessageCode),Integer.parseInt(getString(R.integer.MSGCODE_UNLOCK_SIM_PIN)));

                            jsonObject.put(getString(R.string.FunctionCode), 1);
                            jsonObject.put(getString(R.string.PIN), pin);
                            jsonObject.put(getString(R.string.PUK), puk);

                            outMsg= jsonObject.toString();

                            // The task gets the activity and fragment manager before execute.
                            // Execute then receives the title, the JSON text and the timeout
                            // parsed from an integer resource.
                            commandAsyncTask = new CommandAsyncTask((MainActivity) getActivity());
                            commandAsyncTask.updateActivity(getActivity(), getFragmentManager());
                            commandAsyncTask.execute(title, outMsg, Integer.parseInt(getString(R.integer.TIMEOUT_MSGCODE_UNLOCK_SIM_PIN )));

                            // Reached only if building and starting the request threw nothing. On
                            // an exception, the activity's custom dialog shows the failure text
                            // instead.
                            dismiss();

                        }
                        catch (Exception e)
                        {
                            ((MainActivity) getActivity()).showCustomDialog(title, false, getString(R.string.info_failed), e.toString());
                        }

                    }
                });


        // These lookups run before the dialog is shown, so et_pin and et_puk are set by the time
        // OK can be pressed.
        et_pin  = view.findViewById(R.id.pin);
        et_puk = view.findViewById(R.id.puk);

        return builder.create();
    }

    /**
     * Defers entirely to the superclass and adds no behaviour.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }
}
