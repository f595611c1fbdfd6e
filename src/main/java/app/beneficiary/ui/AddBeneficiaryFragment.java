/*
 * A form screen for registering a beneficiary: the user types a name, an account number and an
 * IFSC code, and each field is checked as it changes. The search icon opens a pick list of bank
 * names. The list is built from the shared BankHolder.banks cache, or the cache is filled first
 * through a bank-list request. The add button sends a registration request, and the validate
 * button asks for confirmation and then sends a transaction request. Replies come back to this
 * fragment through the two onResult overloads, which branch on a type string. onCreate must run
 * before any of this, because it creates the session, the progress dialog and the listener
 * references that every request uses.
 */
package app.beneficiary.ui;

import androidx.appcompat.app.AlertDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.fragment.app.Fragment;

import app.beneficiary.data.BankHolder;
import app.beneficiary.network.AddBeneficiaryHandler;
import app.beneficiary.network.BankListLoader;
import app.beneficiary.network.RemitterDetailsRequest;
import app.beneficiary.network.TransactionRequester;
import config.AppConfig;
import config.AppInitializer;
import config.MessageResolver;
import config.NetworkUtils;
import app.listener.ActionCallback;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;
import app.session.SessionStore;

import com.melvania.R;
import com.melvania.ipaydmr.activity.IPayOTPActivity;
import com.melvania.ipaydmr.activity.IPayTabsActivity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddBeneficiaryFragment extends Fragment implements View.OnClickListener, ResponseListener, ApiResponseListener
{
    public static final String TAG = AddBeneficiaryFragment.class.getSimpleName();
    public View rootView;
    public EditText nameField, numberField, ifscField;
    public ImageView searchIcon;
    public TextView nameErrorView, numberErrorView, ifscErrorView;
    /**
     * Passed as the op argument of submitTransfer, so it lands under AppConfig.opKey in the
     * validate request.
     */
    public String apiCode = "504";
    /**
     * Passed as the am argument of submitTransfer, so it lands under AppConfig.amtKey in the
     * validate request.
     */
    public String channelFlag = "1";
    public SessionStore userSession;
    public ProgressDialog progressDialog;
    /**
     * Both listener fields point back at this fragment (set in onCreate). Replies to the add,
     * bank-list and remitter requests go to the two-argument onResult, and transaction replies go
     * to the three-argument one.
     */
    public ResponseListener responseListener;
    public ApiResponseListener errorListener;
    /**
     * Replaced by a new list on every loadBankNames call, and replaced again by the search filter.
     * Position lookups in the bank dialog must use the list the ListView is currently showing.
     */
    public ArrayList<String> bankNames;
    public ListView bankList;
    public ArrayAdapter<String> bankAdapter;
    public TextView ifscSelectView;
    /**
     * Kept after showBankDialog so the built dialog stays reachable; a new builder replaces it on
     * each call.
     */
    public AlertDialog.Builder bankDialog;
    public EditText searchField;

    /**
     * Taken from static AppConfig fields in onCreate and may be null, so every use is
     * null-checked. All four run when a "TXN" result arrives.
     */
    public ActionCallback firstCallback, secondCallback;

    public ActionCallback thirdCallback, fourthCallback;

    /**
     * Re-validates one input after each edit and hides that field's error when it is blank. Blank
     * fields are never flagged while typing, only when a button is pressed.
     */
    public class FieldWatcher implements TextWatcher
    {
        public View watchedView;

        public FieldWatcher(View v)
        {
            watchedView = v;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void afterTextChanged(Editable s)
        {
            try
            {

                // The view id picks which field and validator apply. A failing validator also
                // calls focusAndShowKeyboard, so typing into a field that is still too short keeps
                // the focus there.
                switch (watchedView.getId())
                {
                    case R.id.input_name:
                        if (!nameField.getText().toString().trim().isEmpty())
                            validateNameField();
                        else
                            nameErrorView.setVisibility(View.GONE);
                        break;
                    case R.id.input_number:
                        if (!numberField.getText().toString().trim().isEmpty())
                            validateNumberField();
                        else
                            numberErrorView.setVisibility(View.GONE);
                        break;
                    case R.id.input_ifsc:
                        if (!ifscField.getText().toString().trim().isEmpty())
                            validateIfscField();
                        else
                            ifscErrorView.setVisibility(View.GONE);
                        break;

                }
            } catch (Exception ex)
            {
                // Swallowed so a bad edit never crashes the screen; the exception is only printed
                // and reported to Crashlytics.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Starts with the soft keyboard hidden; focusAndShowKeyboard later switches it to always
        // visible when a field fails validation.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_ipay_createbene, container, false);

        /**
         * Coordinator Layout
         * */
        CoordinatorLayout coordinator = rootView.findViewById(R.id.coordinator);

        nameField = rootView.findViewById(R.id.input_name);
        nameErrorView = rootView.findViewById(R.id.errorinputName);

        ifscField = rootView.findViewById(R.id.input_ifsc);
        searchIcon = rootView.findViewById(R.id.search);
        // The search icon is forced visible because it is the entry point to the bank picker
        // handled in onClick.
        searchIcon.setVisibility(View.VISIBLE);
        ifscErrorView = rootView.findViewById(R.id.errorinputIfsc);

        numberField = rootView.findViewById(R.id.input_number);
        numberErrorView = rootView.findViewById(R.id.errorinputNumber);

        /**
         * Adding listeners
         * */

        nameField.addTextChangedListener(new FieldWatcher(nameField));
        // Each watcher is given its own EditText, so afterTextChanged can switch on that view's
        // id.
        numberField.addTextChangedListener(new FieldWatcher(numberField));
        ifscField.addTextChangedListener(new FieldWatcher(ifscField));

        /**
         * Button Click listeners
         * */
        rootView.findViewById(R.id.search).setOnClickListener(this);
        // All three clicks go to this fragment's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);


        return rootView;
    }

    /**
     * Handles replies to the add, bank-list and transaction paths. Each case either returns early
     * or leaves a dialog assigned for the shared show call after the switch. The progress dialog
     * is dismissed first, whatever the type.
     */
    @Override
    public void onResult(String type, String message)
    {
        try
        {
            dismissProgress();
            SweetAlertDialog dialog;
            switch (type)
            {
                case "ADD":
                    // The form is cleared on every "ADD" reply, whether or not the registration
                    // finished in one step.
                    nameField.setText("");
                    numberField.setText("");
                    ifscField.setText("");

                    // A message of exactly "1" shows the success dialog. Any other message is
                    // taken as the beneficiary id and passed on to the next activity.
                    if (message.equals("1"))
                    {

                        dialog = new SweetAlertDialog(getActivity(), 2);
                        dialog.setTitleText(getActivity().getResources().getString(R.string.success));
                        dialog.setContentText("Transaction Successful");

                        dialog.setConfirmText(getActivity().getResources().getString(R.string.ok));
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog mDialog)
                            {
                                mDialog.dismiss();
                                /**
                                 * Back to the tabs activity
                                 * */

                                AddBeneficiaryFragment.this.startActivity(new Intent(getActivity(), IPayTabsActivity.class));
                                getActivity().finish();

                            }
                        });


                    } else
                    {
                        // Hands the id over under the "beneficiary_id" extra and finishes the host
                        // activity. The early return skips dialog.show, which would otherwise fail
                        // here because no dialog was assigned on this path.
                        Intent intentBene = new Intent(getActivity(), IPayOTPActivity.class);
                        intentBene.putExtra("beneficiary_id", message);
                        intentBene.putExtra("false", "false");
                        getActivity().startActivity(intentBene);
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        return;

                    }

                    break;
                // A "TXN" reply shows no dialog. It only fires the cached callbacks, in the order
                // fourth, third, first, second, each with the session and the arguments "1" and
                // "2".
                case "TXN":
                    if (fourthCallback != null)
                    {
                        fourthCallback.onAction(userSession, null, "1", "2");
                    }

                    if (thirdCallback != null)
                    {
                        thirdCallback.onAction(userSession, null, "1", "2");
                    }


                    if (firstCallback != null)
                    {
                        firstCallback.onAction(userSession, null, "1", "2");
                    }

                    if (secondCallback != null)
                    {
                        secondCallback.onAction(userSession, null, "1", "2");
                    }

                    return;

                // "LOAD" arrives once the bank list has been fetched. The account number is
                // checked again before the picker opens, so a field cleared during the request
                // stops the picker and shows the error instead.
                case "LOAD":

                    if (validateNumberField())
                    {
                        showBankDialog(getActivity());
                    }
                    return;
                default:
                    // Any unrecognised type is shown as an error dialog, with the message text as
                    // content.
                    dialog = new SweetAlertDialog(getActivity(), 3);
                    dialog.setTitleText(getString(R.string.oops));
                    dialog.setContentText(message);
                    break;

            }
            dialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Handles transaction replies sent by submitTransfer. Only type "RVB0" with a non-null
     * response is read for its status. Every other case, including "RVB0" with a null response,
     * shows the raw message.
     */
    @Override
    public void onResult(String type, String message, ApiResponse responseObject)
    {
        try
        {
            dismissProgress();
            SweetAlertDialog dialog = null;
            if (type.equals("RVB0") && responseObject != null)
            {
                if (responseObject.getStatus().equals("SUCCESS"))
                {
                    // On success this starts a separate remitter-details request without a
                    // progress dialog. It then fills the name field from the response data, which
                    // fires FieldWatcher and re-validates the name.
                    fetchRemitterDetails();
                    nameField.setText(responseObject.getData());
                    dialog = new SweetAlertDialog(getActivity(), 2);
                    dialog.setTitleText(MessageResolver.resolve(getActivity(), responseObject.getCode()));
                    dialog.setContentText(responseObject.getMessage());

                } else if (responseObject.getStatus().equals("PENDING"))
                {
                    dialog = new SweetAlertDialog(getActivity(), 2);
                    dialog.setTitleText(getString(R.string.Accepted));
                    dialog.setContentText(responseObject.getMessage());


                } else if (responseObject.getStatus().equals("FAILED"))
                {
                    dialog = new SweetAlertDialog(getActivity(), 1);
                    dialog.setTitleText(MessageResolver.resolve(getActivity(), responseObject.getCode()));
                    dialog.setContentText(responseObject.getMessage());
                } else
                {
                    dialog = new SweetAlertDialog(getActivity(), 1);
                    dialog.setTitleText(MessageResolver.resolve(getActivity(), responseObject.getCode()));
                    dialog.setContentText(responseObject.getMessage());
                }
            } else if (type.equals("ERROR"))
            {
                dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            } else
            {
                dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
            }
            dialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Trims the input and requires at least 5 characters. For example, "1234" fails and shows the
     * account error, while " 12345 " trims to "12345" and passes. If an exception is thrown, the
     * result is false.
     */
    public final boolean validateNumberField()
    {
        try
        {

            if (numberField.getText().toString().trim().length() < 5)
            {
                numberErrorView.setText(getString(R.string.err_msg_rbl_acount_number));
                numberErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(numberField);

                return false;
            } else
            {
                numberErrorView.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Passes on any non-blank name after trimming. Whitespace only counts as empty.
     */
    public final boolean validateNameField()
    {
        try
        {
            if (nameField.getText().toString().trim().length() < 1)
            {
                nameErrorView.setText(getString(R.string.err_msg_rbl_acount_name));
                nameErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(nameField);
                return false;

            } else
            {
                nameErrorView.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Checks only that the code is non-blank after trimming; its length and format are not checked
     * here.
     */
    public final boolean validateIfscField()
    {
        try
        {
            if (ifscField.getText().toString().trim().length() < 1)
            {
                ifscErrorView.setText(getString(R.string.err_msg_ifsc));
                ifscErrorView.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(ifscField);

                return false;
            } else
            {
                ifscErrorView.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Each branch has its own try/catch, so an error in one button's logic is only printed there
     * and never reaches the outer Crashlytics report.
     */
    @Override
    public void onClick(View v)
    {
        try
        {

            switch (v.getId())
            {
                case R.id.btn_add:
                    try
                    {
                        // Validators run in the order number, IFSC, name, and && stops at the
                        // first failure. Only that field shows its error and gets focus, even if
                        // later fields are also invalid.
                        if (validateNumberField() && validateIfscField() && validateNameField())
                        {
                            // The session's getIpayCustomer value is sent as the beneficiary's
                            // mobile number, in the mob argument.
                            submitAddBeneficiary(nameField.getText().toString().trim(), userSession.getIpayCustomer(), numberField.getText().toString().trim(), ifscField.getText().toString().trim());
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.btn_validate:
                    try
                    {
                        if (validateNumberField() && validateIfscField() && validateNameField())
                        {
                            /**
                             * Showing Message Dialog*/
                            SweetAlertDialog dialog1 = new SweetAlertDialog(getActivity(), 3);
                            dialog1.setTitleText(getActivity().getResources().getString(R.string.title));
                            dialog1.setContentText(AppConfig.beneValidateWarning4);

                            dialog1.setCancelText(getActivity().getResources().getString(R.string.no));
                            dialog1.setConfirmText(getActivity().getResources().getString(R.string.yes));
                            dialog1.showCancelButton(true);
                            dialog1.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog mDialog)
                                {
                                    mDialog.dismissWithAnimation();

                                }
                            });
                            dialog1.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog mDialog)
                                {
                                    mDialog.dismissWithAnimation();
                                    // The request id is the current time in milliseconds as a
                                    // string, so a second confirmation sends a new id. The account
                                    // number and IFSC are read again at confirm time, not at click
                                    // time.
                                    submitTransfer(userSession.getIpayCustomer(), apiCode, channelFlag, System.currentTimeMillis() + "", numberField.getText().toString().trim(), ifscField.getText().toString().trim());

                                }
                            });

                            dialog1.show();

                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.search:

                    try
                    {
                        if (validateNumberField())
                        {
                            // A non-empty bank cache opens the picker straight away. Otherwise the
                            // list is fetched first, and the "LOAD" reply opens the picker.
                            if (BankHolder.banks != null && BankHolder.banks.size() > 0)
                            {
                                showBankDialog(getActivity());
                            } else
                            {
                                lookupIfsc(numberField.getText().toString().trim());
                            }

                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }


            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }


    /**
     * Requires onCreate to have run, since it uses progressDialog and userSession. With no
     * connection it only shows a network dialog and sends nothing. The reply goes to the
     * two-argument onResult through responseListener.
     */
    public final void submitAddBeneficiary(String bname, String mob, String accountnumber, String ifscode)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(getActivity()))
            {
                // Stores the submitted IFSC in shared static config before sending. onCreate
                // resets this value to "IFSC" the next time the fragment is created.
                AppConfig.ifscLabel = ifscode;
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();


                // Set Params
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put("remitter_id", userSession.getIpayId());
                hashMap.put("benificiary_name", bname);
                hashMap.put("benificiary_mobile", mob);
                hashMap.put("benificiary_account_no", accountnumber);
                hashMap.put("benificiary_ifsc", ifscode);
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                AddBeneficiaryHandler.getInstance(getActivity()).sendRequest(responseListener, AppConfig.ipayBeneficiaryRegisterUrl, hashMap);

            } else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Builds and shows a fresh picker each time it is called. The list comes from the cache, a
     * search box narrows it, and tapping a row copies that bank's IFSC into the form.
     */
    public void showBankDialog(Context context)
    {
        try
        {
            View view1 = View.inflate(context, R.layout.abc_dialog, null);
            // Must run before the adapter is created, so the adapter wraps the freshly built name
            // list.
            loadBankNames();
            ifscSelectView = view1.findViewById(R.id.ifsc_select);
            bankList = view1.findViewById(R.id.banklist);


            bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bankNames);
            searchField = view1.findViewById(R.id.search_field);

            searchField.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Each keystroke rebuilds the full list from the cache before filtering, so
                    // deleting characters widens the results again. An empty query shows every
                    // bank.
                    if (s.length() == 0)
                    {
                        loadBankNames();
                        bankList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    } else
                    {
                        loadBankNames();
                        ArrayList<String> FilterBankNames = new ArrayList<>(bankNames.size());
                        int len = bankNames.size();
                        for (int i = 0; i < len; i++)
                        {
                            String item = bankNames.get(i);
                            // Matching ignores case and looks for a substring. For example, the
                            // query "st" keeps any name containing "ST", "st" or "St".
                            if (item.toLowerCase().contains(s.toString().toLowerCase()))
                            {
                                FilterBankNames.add(item);
                            }
                        }
                        bankNames.clear();
                        // The field now points at the filtered list, which is also the list given
                        // to the new adapter. This keeps item positions in line with bankNames.
                        bankNames = FilterBankNames;
                        bankList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, bankNames));
                    }

                    bankAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                }
            });


            bankList.setAdapter(bankAdapter);

            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // The tapped name is looked up in the cache by exact name equality, and the
                    // first match wins. The dialog stays open so the user can change the choice
                    // before pressing Done.
                    if (BankHolder.banks != null && BankHolder.banks.size() > 0)
                    {
                        for (int i = 0; i < BankHolder.banks.size(); i++)
                        {
                            if (BankHolder.banks.get(i).getName().equals(bankNames.get(position)))
                            {
                                ifscField.setText(BankHolder.banks.get(i).getIfsc());
                                ifscSelectView.setText(BankHolder.banks.get(i).getIfsc());
                                break;
                            }
                        }
                    }

                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view1);
            // Both buttons have empty handlers; the builder's default behaviour closes the dialog.
            // The IFSC was already written when the row was tapped.
            builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {


                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            bankDialog = builder;

            bankDialog.create().show();


        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Switches the window to an always-visible keyboard only if focus was granted. The hidden mode
     * is restored only when onCreate or onCreateView run again.
     */
    public final void focusAndShowKeyboard(final View v)
    {
        if (v.requestFocus())
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sets up the state every other method depends on: the listener self-references, the four
     * cached callbacks, the session, and a non-cancelable progress dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        responseListener = this;
        errorListener = this;
        firstCallback = AppConfig.progressDialogDmr;
        secondCallback = AppConfig.progressDialogExtra;

        thirdCallback = AppConfig.cachedLoader4;
        fourthCallback = AppConfig.cachedLoader5;

        AppConfig.ifscLabel = "IFSC";
        userSession = new SessionStore(getActivity());
        new AppInitializer(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    /**
     * Sends the account number under AppConfig.accountKey to fetch bank details. The progress
     * dialog stays up until onResult dismisses it.
     */
    public final void lookupIfsc(String acc)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(getActivity()))
            {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();


                // Set Params
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put(AppConfig.accountKey, acc);
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                BankListLoader.getInstance(getActivity()).fetchBanks(responseListener, AppConfig.ipayBankDetailsUrl, hashMap);

            } else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }


    /**
     * Looks up the remitter by the session's getIpayCustomer value. No progress dialog is shown,
     * because the caller has just dismissed one.
     */
    public final void fetchRemitterDetails()
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(getActivity()))
            {
                // Set Params
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put("mobile", userSession.getIpayCustomer());
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);


                RemitterDetailsRequest.getInstance(getActivity()).sendRequest(responseListener, AppConfig.ipayRemitterDetailsUrl, hashMap);

            } else
            {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

    /**
     * Always builds a new list rather than clearing the old one, so an adapter holding the
     * previous list keeps it. An empty or null cache gives an empty list.
     */
    public final void loadBankNames()
    {
        // Build the bank name list from the cached banks
        bankNames = new ArrayList<>();
        if (BankHolder.banks != null && BankHolder.banks.size() > 0)
        {
            for (int i = 0; i < BankHolder.banks.size(); i++)
            {
                // Inserting at index i on a list that grows in step is the same as appending, so
                // cache order is kept.
                bankNames.add(i, BankHolder.banks.get(i).getName());
            }
        }
    }

    /**
     * The isShowing check makes dismissal safe to repeat, so every onResult path can call it
     * without tracking whether a request started.
     */
    public final void dismissProgress()
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Guarded so that nested requests do not show the same dialog twice.
     */
    public final void showProgress()
    {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }


    /**
     * Sends a transaction request whose parameters come in order under mnKey, opKey, amtKey,
     * reqIdKey, field1Key and field2Key. The reply goes to the three-argument onResult through
     * errorListener.
     */
    public final void submitTransfer(String mn, String op, String am, String req, String field1, String field2)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(getActivity()))
            {
                /**
                 * Show Progress Dialog
                 * */

                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                /**
                 * Set Params
                 * */

                Map<String, String> hashMap = new HashMap<>();
                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put(AppConfig.mnKey, mn);
                hashMap.put(AppConfig.opKey, op);
                hashMap.put(AppConfig.amtKey, am);
                hashMap.put(AppConfig.reqIdKey, req);
                hashMap.put(AppConfig.field1Key, field1);
                hashMap.put(AppConfig.field2Key, field2);
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                /**
                 * Sending Request
                 * */
                TransactionRequester.getInstance(getActivity()).send(errorListener, AppConfig.ipayRechargeUrl, hashMap);

            } else
            {
                /**
                 * Showing Message Dialog
                 * */
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }

}
