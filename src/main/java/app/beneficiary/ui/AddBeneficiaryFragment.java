package app.beneficiary.ui;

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

import b.k.a.d_2;

import app.beneficiary.cache.BankHolder;
import app.beneficiary.network.AddBeneficiaryHandler;
import app.beneficiary.network.BankListLoader;
import app.beneficiary.network.RemitterDetailsRequest;
import app.beneficiary.network.TransactionRequester;
import config.AppConfig;
import config.AppInitializer;
import config.MessageResolver;
import config.NetworkUtils;
import app.listener.ActionCallback;
import app.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.response.ApiResponse;
import app.session.SessionStore;

import com.melvania.R;
import com.melvania.ipaydmr.activity.IPayOTPActivity;
import com.melvania.ipaydmr.activity.IPayTabsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddBeneficiaryFragment extends d_2 implements View.OnClickListener, ResponseListener, ApiResponseListener
{
    public static final String TAG = AddBeneficiaryFragment.class.getSimpleName();
    public View rootView;
    public EditText nameField, numberField, ifscField;
    public ImageView searchIcon;
    public TextView nameErrorView, numberErrorView, ifscErrorView;
    public String apiCode = "504";
    public String channelFlag = "1";
    public SessionStore userSession;
    public ProgressDialog progressDialog;
    public ResponseListener responseListener;
    public ApiResponseListener errorListener;
    public ArrayList<String> bankNames;
    public ListView bankList;
    public ArrayAdapter<String> bankAdapter;
    public TextView ifscSelectView;
    public b.a.k.c_2.a_2 bankDialog;
    public EditText searchField;

    public ActionCallback firstCallback, secondCallback;

    public ActionCallback thirdCallback, fourthCallback;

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
                ex.printStackTrace();
                d.d.a.a_2.a(ex);
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        e().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_ipay_createbene, container, false);

        /**
         * Coordinator Layout
         * */
        CoordinatorLayout coordinator = rootView.findViewById(R.id.coordinator);

        nameField = rootView.findViewById(R.id.input_name);
        nameErrorView = rootView.findViewById(R.id.errorinputName);

        ifscField = rootView.findViewById(R.id.input_ifsc);
        searchIcon = rootView.findViewById(R.id.search);
        searchIcon.setVisibility(View.VISIBLE);
        ifscErrorView = rootView.findViewById(R.id.errorinputIfsc);

        numberField = rootView.findViewById(R.id.input_number);
        numberErrorView = rootView.findViewById(R.id.errorinputNumber);

        /**
         * Adding listeners
         * */

        nameField.addTextChangedListener(new FieldWatcher(nameField));
        numberField.addTextChangedListener(new FieldWatcher(numberField));
        ifscField.addTextChangedListener(new FieldWatcher(ifscField));

        /**
         * Button Click listeners
         * */
        rootView.findViewById(R.id.search).setOnClickListener(this);
        rootView.findViewById(R.id.btn_validate).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add).setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onSubmitResult(String type, String message)
    {
        try
        {
            dismissProgress();
            l.c_2 dialog;
            switch (type)
            {
                case "ADD":
                    nameField.setText("");
                    numberField.setText("");
                    ifscField.setText("");

                    if (message.equals("1"))
                    {

                        dialog = new l.c_2(e(), 2);
                        dialog.d(e().getResources().getString(R.string.success));
                        dialog.c("Transaction Successful");

                        dialog.b(e().getResources().getString(R.string.ok));
                        dialog.b(new l.c_2.c_3()
                        {
                            @Override
                            public void a(l.c_2 mDialog)
                            {
                                mDialog.dismiss();
                                /**
                                 * Back to the tabs activity
                                 * */

                                AddBeneficiaryFragment.this.a(new Intent(e(), IPayTabsActivity.class));
                                e().finish();

                            }
                        });


                    } else
                    {
                        Intent intentBene = new Intent(e(), IPayOTPActivity.class);
                        intentBene.putExtra("beneficiary_id", message);
                        intentBene.putExtra("false", "false");
                        e().startActivity(intentBene);
                        e().finish();
                        e().overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        return;

                    }

                    break;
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

                case "LOAD":

                    if (validateNumberField())
                    {
                        showBankDialog(e());
                    }
                    return;
                default:
                    dialog = new l.c_2(e(), 3);
                    dialog.d(a(R.string.oops));
                    dialog.c(message);
                    break;

            }
            dialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

    @Override
    public void onRemitterResponse(String type, String message, ApiResponse responseObject)
    {
        try
        {
            dismissProgress();
            l.c_2 dialog = null;
            if (type.equals("RVB0") && responseObject != null)
            {
                if (responseObject.getStatus().equals("SUCCESS"))
                {
                    fetchRemitterDetails();
                    nameField.setText(responseObject.getName());
                    dialog = new l.c_2(e(), 2);
                    dialog.d(MessageResolver.resolve(e(), responseObject.getCode()));
                    dialog.c(responseObject.getMessage());

                } else if (responseObject.getStatus().equals("PENDING"))
                {
                    dialog = new l.c_2(e(), 2);
                    dialog.d(a(R.string.Accepted));
                    dialog.c(responseObject.getMessage());


                } else if (responseObject.getStatus().equals("FAILED"))
                {
                    dialog = new l.c_2(e(), 1);
                    dialog.d(MessageResolver.resolve(e(), responseObject.getCode()));
                    dialog.c(responseObject.getMessage());
                } else
                {
                    dialog = new l.c_2(e(), 1);
                    dialog.d(MessageResolver.resolve(e(), responseObject.getCode()));
                    dialog.c(responseObject.getMessage());
                }
            } else if (type.equals("ERROR"))
            {
                dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(message);
            } else
            {
                dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(message);
            }
            dialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

    public final boolean validateNumberField()
    {
        try
        {

            if (numberField.getText().toString().trim().length() < 5)
            {
                numberErrorView.setText(a(R.string.err_msg_rbl_acount_number));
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
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
        return false;
    }

    public final boolean validateNameField()
    {
        try
        {
            if (nameField.getText().toString().trim().length() < 1)
            {
                nameErrorView.setText(a(R.string.err_msg_rbl_acount_name));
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
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
        return false;
    }

    public final boolean validateIfscField()
    {
        try
        {
            if (ifscField.getText().toString().trim().length() < 1)
            {
                ifscErrorView.setText(a(R.string.err_msg_ifsc));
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
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
        return false;
    }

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
                        if (validateNumberField() && validateIfscField() && validateNameField())
                        {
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
                            l.c_2 dialog1 = new l.c_2(e(), 3);
                            dialog1.d(e().getResources().getString(R.string.title));
                            dialog1.c(AppConfig.beneValidateWarning4);

                            dialog1.a(e().getResources().getString(R.string.no));
                            dialog1.b(e().getResources().getString(R.string.yes));
                            dialog1.b(true);
                            dialog1.a(new l.c_2.c_3()
                            {
                                @Override
                                public void a(l.c_2 mDialog)
                                {
                                    mDialog.a();

                                }
                            });
                            dialog1.b(new l.c_2.c_3()
                            {
                                @Override
                                public void a(l.c_2 mDialog)
                                {
                                    mDialog.a();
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
                            if (BankHolder.banks != null && BankHolder.banks.size() > 0)
                            {
                                showBankDialog(e());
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
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }


    public final void submitAddBeneficiary(String bname, String mob, String accountnumber, String ifscode)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(e()))
            {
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

                AddBeneficiaryHandler.getInstance(e()).sendRequest(responseListener, AppConfig.ipayBeneficiaryRegisterUrl, hashMap);

            } else
            {
                l.c_2 dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(a(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

    public void showBankDialog(Context context)
    {
        try
        {
            View view1 = View.inflate(context, R.layout.abc_dialog, null);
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
                    if (s.length() == 0)
                    {
                        loadBankNames();
                        bankList.setAdapter(new ArrayAdapter<>(e(), android.R.layout.simple_list_item_1, bankNames));
                    } else
                    {
                        loadBankNames();
                        ArrayList<String> FilterBankNames = new ArrayList<>(bankNames.size());
                        int len = bankNames.size();
                        for (int i = 0; i < len; i++)
                        {
                            String item = bankNames.get(i);
                            if (item.toLowerCase().contains(s.toString().toLowerCase()))
                            {
                                FilterBankNames.add(item);
                            }
                        }
                        bankNames.clear();
                        bankNames = FilterBankNames;
                        bankList.setAdapter(new ArrayAdapter<String>(e(), android.R.layout.simple_list_item_1, bankNames));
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

            b.a.k.c_2.a_2 builder = new b.a.k.c_2.a_2(context);
            builder.b(view1);
            builder.b("Done", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {


                }
            });
            builder.a("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });
            bankDialog = builder;

            bankDialog.a().show();


        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

    public final void focusAndShowKeyboard(final View v)
    {
        if (v.requestFocus())
            e().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void c(Bundle savedInstanceState)
    {
        e().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.c(savedInstanceState);
        responseListener = this;
        errorListener = this;
        firstCallback = AppConfig.progressDialogDmr;
        secondCallback = AppConfig.progressDialogExtra;

        thirdCallback = AppConfig.cachedLoader4;
        fourthCallback = AppConfig.cachedLoader5;

        AppConfig.ifscLabel = "IFSC";
        userSession = new SessionStore(e());
        new AppInitializer(e());
        progressDialog = new ProgressDialog(e());
        progressDialog.setCancelable(false);
    }

    public final void lookupIfsc(String acc)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(e()))
            {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();


                // Set Params
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put(AppConfig.accountKey, acc);
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);

                BankListLoader.getInstance(e()).fetchBanks(responseListener, AppConfig.ipayBankDetailsUrl, hashMap);

            } else
            {
                l.c_2 dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(a(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }


    public final void fetchRemitterDetails()
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(e()))
            {
                // Set Params
                Map<String, String> hashMap = new HashMap<>();

                hashMap.put(AppConfig.apiTokenKey, userSession.getUserApiToken());
                hashMap.put("mobile", userSession.getIpayCustomer());
                hashMap.put(AppConfig.formatKey, AppConfig.jsonKey);


                RemitterDetailsRequest.getInstance(e()).sendRequest(responseListener, AppConfig.ipayRemitterDetailsUrl, hashMap);

            } else
            {
                l.c_2 dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(a(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

    public final void loadBankNames()
    {
        // Build the bank name list from the cached banks
        bankNames = new ArrayList<>();
        if (BankHolder.banks != null && BankHolder.banks.size() > 0)
        {
            for (int i = 0; i < BankHolder.banks.size(); i++)
            {
                bankNames.add(i, BankHolder.banks.get(i).getName());
            }
        }
    }

    public final void dismissProgress()
    {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void showProgress()
    {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }


    public final void submitTransfer(String mn, String op, String am, String req, String field1, String field2)
    {
        try
        {
            if (NetworkUtils.ConnectivityChecker.isConnected(e()))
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
                TransactionRequester.getInstance(e()).sendRequest(errorListener, AppConfig.ipayRechargeUrl, hashMap);

            } else
            {
                /**
                 * Showing Message Dialog
                 * */
                l.c_2 dialog = new l.c_2(e(), 3);
                dialog.d(a(R.string.oops));
                dialog.c(a(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            d.d.a.a_2.a(TAG);
            d.d.a.a_2.a(ex);
        }
    }

}
