/*
 * Shows a server-fetched list of transactions for a date range, with filters for number and status
 * and a local text filter. onCreate binds the views, fills both date fields with today's date and
 * sends a first request through search. search posts the token, paging values, dates, number and
 * status to ApiClient, with this activity as the ResponseListener. onResult clears the progress
 * dialog and the refresh spinner, then either builds the RecyclerView from AppData.historyList
 * through setupHistoryList or shows an error dialog. The date fields are set by two
 * DatePickerDialogs and checked on every change, and the search icon, swipe refresh and
 * onTransaction all run search again.
 */
package com.melvania.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvania.R;

import adapter.HistoryAdapter;
import app.api.ApiClient;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.core.listener.AdapterListener;
import app.core.listener.RecyclerItemClickListener;
import app.listener.ResponseListener;
import app.main.model.Transaction;
import app.session.SessionStore;
import crash.report.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own click handler, response listener and adapter listener. onCreate stores
 * it in responseListener and itemListener, so search hands this instance to ApiClient and
 * setupHistoryList hands it to HistoryAdapter.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, AdapterListener {
	
	public DatePickerDialog startDateDialog;
	public DatePickerDialog endDateDialog;
	public SwipeRefreshLayout swipeRefresh;
    public Toolbar toolbar;
    public LinearLayout searchBar;
    public EditText searchField;
    public EditText startDateInput;
    public EditText endDateInput;
    public EditText numberInput;
    public Spinner statusSpinner;
    public Context context;
    public HistoryAdapter historyAdapter;
    public ResponseListener responseListener;
    public AdapterListener itemListener;
    /**
     * Session store that supplies the API token sent with every history request.
     */
    public SessionStore apiClient;
    public ProgressDialog progressDialog;
    /**
     * Holds the spinner's selected text. search sends "ALL" to the server as an empty status.
     */
    public String statusFilter = "ALL";
	public static final String TAG = HistoryActivity.class.getSimpleName();

	// Use any date, the DatePicker will take the Local Date or set date by default
    public int startDay = 1;
    /**
     * Months use the 0 to 11 numbering of Calendar and DatePickerDialog. onCreate replaces these
     * starting values with today's date before any picker opens.
     */
    public int startMonth = 1;
    public int startYear = 2018;
    public int endDay = 1;
	public int endMonth = 1;
	public int endYear = 2018;

    // calendar used for the initial picker dates
 	public Calendar calendar;

 	// Method to show progress dialog
 	public final void showProgress() {
 		// The isShowing check stops a second show call on a dialog that is already visible, for
 		// example when two searches overlap.
 		if (!progressDialog.isShowing())
 			progressDialog.show();
 	}
    
    // Method to dismiss progress dialog
    public final void dismissProgress() { if (progressDialog.isShowing()) progressDialog.dismiss(); }
    
    /**
     * rows and offset are paging strings, dt1 and dt2 the date texts, mn the number filter and
     * status the spinner text. flag decides whether the blocking progress dialog appears. Callers
     * pass AppConfig.enabledFlag, which onCreate and setupHistoryList set to true.
     */
    public final void search(String rows, String offset, String dt1, String dt2, String mn, String status, boolean flag) {
    	try {
    		// check for Internet Connection
            if (NetworkUtils.ConnectivityChecker.isConnected(getApplicationContext())) {
                // display progress dialog
            	if (flag) {
	                progressDialog.setMessage(AppConfig.pleaseWaitText);
	                showProgress();
            	}
            	// "ALL" is a display choice only. It is sent as an empty status, so a spinner left
            	// on "ALL" adds no status filter.
            	if (status.equals("ALL")) status = "";
            	// request parameters including the access token
            	HashMap<String, String> params = new HashMap<>();
        		// The parameters go into one map that is posted to AppConfig.transactionsUrl. The
        		// reply arrives later in onResult through responseListener.
        		params.put(AppConfig.apiTokenKey, apiClient.getUserApiToken());
        		params.put(AppConfig.offsetKey, rows);
        		params.put(AppConfig.rowsKey, offset);
        		params.put(AppConfig.dt1Key, dt1);
        		params.put(AppConfig.dt2Key, dt2);
        		params.put(AppConfig.mnKey, mn);
				params.put(AppConfig.statusKey, status);
				params.put(AppConfig.formatKey, AppConfig.jsonKey);
        		// making fetch list request
        		ApiClient.getInstance(this).request(responseListener, AppConfig.transactionsUrl, params);
            } else {
            	// No request is sent in this branch, so onResult will never run. The swipe spinner
            	// has to be stopped here or it keeps turning.
            	swipeRefresh.setRefreshing(false);
            	// display error dialog
            	dialog.MessageDialog msgDialog = new dialog.MessageDialog(this, 3);
				msgDialog.setTitle(getString(R.string.oops));
				msgDialog.setMessage(getString(R.string.network_conn));
				msgDialog.show();
            }
        } catch (Exception e) {	
        	 ErrorLogger.log(TAG);
        	 ErrorLogger.log(e);
        	 e.printStackTrace();
        }
    }
    
    // Implementing ResponseListener interface
 	@Override
 	public void onResult(String response, String responseTag) {
 		// The first argument is a result code, not the payload itself. On success the list data is
 		// read from AppData.historyList.
 		try {
 			// dismiss progress
 			dismissProgress();
 			// These two calls run before the branch on the result code, so every outcome clears
 			// both loading indicators.
 			swipeRefresh.setRefreshing(false);
 			if (response.equals("HISTORY")) {
 				// history request success
 				setupHistoryList();
 			} else if (response.equals("ERROR")) {
 				// history request error
 				dialog.MessageDialog msgDialog = new dialog.MessageDialog(this, 3);
 				msgDialog.setTitle(getString(R.string.oops));
 				// For an "ERROR" result, responseTag carries the text shown to the user. Any other
 				// code gets the generic server message.
 				msgDialog.setMessage(responseTag);
 				msgDialog.show();
 			} else {
 				// history request failed show default error dialog
 				dialog.MessageDialog msgDialog = new dialog.MessageDialog(this, 3);
 				msgDialog.setTitle(getString(R.string.oops));
 				msgDialog.setMessage(getString(R.string.server));
 				msgDialog.show();
 			}
 		} catch (Exception e) {
 			ErrorLogger.log(TAG);
 			ErrorLogger.log(e);
 			e.printStackTrace();
 		}
 	}
 	
 	// Implementing MessageDialog interface
        	@Override
        	public void onTransaction(Transaction transaction) {
        		// reload recharge history for the selected dates
        		search(AppConfig.zeroText, AppConfig.pageSizeText, startDateInput.getText().toString().trim(), 
        				endDateInput.getText().toString().trim(), "", "", AppConfig.enabledFlag);
        	}

        	// creating view for recharge history
        	public void setupHistoryList() {
        		// Each call builds a new HistoryAdapter over AppData.historyList. It passes the
        		// current dates, number and status filter, with itemListener (this activity) as
        		// the callback.
        		try {
        			// This turns the progress dialog back on for later searches, since they all
        			// pass AppConfig.enabledFlag.
        			AppConfig.enabledFlag = true;
        			// creating recycler view
        			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.activity_listview);
        			// creating recycler view adapter
        			historyAdapter = new HistoryAdapter(HistoryActivity.this, 
        					AppData.historyList, itemListener, startDateInput.getText().toString().trim(), 
        					endDateInput.getText().toString().trim(), numberInput.getText().toString().trim(), 
        					statusFilter);
        			// The item click and long-click callbacks below are empty, so taps on rows do
        			// nothing here.
        			recyclerView.setHasFixedSize(true);
        			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        			// set layout manager
        			recyclerView.setLayoutManager(layoutManager);
        			recyclerView.setItemAnimator(new DefaultItemAnimator());
        			recyclerView.setAdapter(historyAdapter);
        			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, 
        					new RecyclerItemClickListener.OnItemClickListener() {
        				@Override
        				public void onItemClick(View view, int position) {
        				}
        				@Override
        				public void onLongItemClick(View view, int position) {
        				}
        			}));
        			// add text change watcher to search bar
        			searchField.addTextChangedListener(new TextWatcher() { 
        				// This watcher reads the historyAdapter field at the time of each change,
        				// so it always filters the newest adapter. Search text is lowercased with
        				// the device locale before it is passed to filterList.
        				@Override
        				public void afterTextChanged(Editable s) {
        					// filter recharge history list
        					historyAdapter.filterList(searchField.getText().toString().toLowerCase(
        							Locale.getDefault()));
        				}
        				@Override
        				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        				}
        				@Override
        				public void onTextChanged(CharSequence s, int start, int before, int count) {
    					}
        			     });
        		} catch (Exception e) {
        			ErrorLogger.log(TAG);
        			ErrorLogger.log(e);
        			e.printStackTrace();
        		}
        	}
    
 // listener class for input fields
 	public class DateFieldWatcher implements TextWatcher {
 		/**
 		 * The watched field, matched by id in afterTextChanged to choose which date check runs.
 		 */
 		public View view;
 		// setting view on which changes will be applied
 		public DateFieldWatcher(View v) {
 			this.view = v;
 		}
 		@Override
 		public void afterTextChanged(Editable s) {
 			// Every edit, including setText from a date picker, runs the matching check. A bad
 			// value turns red at once and takes focus.
 			try {
 				switch (view.getId()) {
 					// validation listener for start date field
 					case R.id.inputDate1: validateStartDate(); break;
 					// validation listener for end date field
 					case R.id.inputDate2: validateEndDate(); break;
 					default: break;
 				}
 			} catch (Exception e) {
 				ErrorLogger.log(TAG);
 				ErrorLogger.log(e);
                e.printStackTrace();
 			}
 		}
 		@Override
 		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
     	}
     	@Override
     	public void onTextChanged(CharSequence s, int start, int before, int count) {
 		}
 	}
 	
    public final void showStartDatePicker() {
        try {
	        // Create a new instance of DatePickerDialog and show it
	       startDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	           @Override
	           public void onDateSet(DatePicker view, int year, int month, int day) {
                   // DatePicker reports months from 0, so 1 is added. Date(String) reads text as
                   // month/day/year; for example, year 2021, month 2, day 5 gives "3/5/2021",
                   // which is then formatted with AppConfig.dateFormatDmy.
                   Date dt = new Date(month+1 + "/" + day + "/" + year);
                   // setting selected date to input
                   startDateInput.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(dt));
                   // setting cursor at end of text
                   startDateInput.setSelection(startDateInput.getText().length());
                   // The 0-based month is kept as it arrived, so the picker opens on this date the
                   // next time.
                   startYear = year; startMonth = month; startDay = day;
               }
           }, startYear, startMonth, startDay);
	       startDateDialog.show();
        } catch (Exception e) {
        	ErrorLogger.log(TAG);
        	ErrorLogger.log(e);
        	e.printStackTrace();
        }
    }
   
    public final void showEndDatePicker() {
        try {
	        // Create a new instance of DatePickerDialog and show it
	       endDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	           @Override
	           public void onDateSet(DatePicker view, int year, int month, int day) {
                   // Same steps as the start picker: the 0-based month plus one, read as
                   // month/day/year, then formatted for display.
                   Date dt = new Date(month+1 + "/" + day + "/" + year);
                   // setting selected date to input
                   endDateInput.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(dt));
                   // setting cursor at end of text
                   endDateInput.setSelection(endDateInput.getText().length());
                   // Storing the chosen date lets the end picker reopen on it.
                   endYear = year; endMonth = month; endDay = day;
               }
           }, endYear, endMonth, endDay);
	       endDateDialog.show();
        } catch (Exception e) {
        	ErrorLogger.log(TAG);
        	ErrorLogger.log(e);
        	e.printStackTrace();
        }
    }

    // method for input error validate for date
 	public final boolean validateStartDate() {
 		// The field is rejected when it is empty after trimming or when DateValidator refuses it.
 		// Red text and focus mark it for correction, and a valid value goes back to black.
 		if (startDateInput.getText().toString().trim().length() < 1 || 
 				!NetworkUtils.DateValidator.isValid(startDateInput.getText().toString().trim())) {
 			startDateInput.setTextColor(Color.RED);
 			focusAndShowKeyboard(startDateInput);
 			return false;
 		} else {
 			startDateInput.setTextColor(Color.BLACK);
 		}
 		return true;
 	}
 	
 // method for input error validate for date
 	public final boolean validateEndDate() {
 		// Same rule as validateStartDate. Callers join both checks with &&, so when the start date
 		// fails, this check is skipped and the end field's colour is not updated.
 		if (endDateInput.getText().toString().trim().length() < 1 || 
 				!NetworkUtils.DateValidator.isValid(endDateInput.getText().toString().trim())) {
 			endDateInput.setTextColor(Color.RED);
 			focusAndShowKeyboard(endDateInput);
 			return false;
 		} else {
 			endDateInput.setTextColor(Color.BLACK);
 		}
 		return true;
 	}
 	
 	// method to show keyboard on input focus
 	public final void focusAndShowKeyboard(final View v) {
 		// show keyboard on input focus
 		if (v.requestFocus()) {
 			// The keyboard mode is set only if the view actually took focus.
 			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
 		}
 	}
    
    // onClick event listener for views
    @Override
    public void onClick(View view) {
        try {
	        // This handles the two calendar icons, the search icon, and opening and closing the
	        // search bar.
	        switch (view.getId()) {
	        	case R.id.date_icon1: showStartDatePicker(); break;
	        	case R.id.date_icon2: showEndDatePicker(); break;
	        	case R.id.icon_search: try {
	        		// Search uses all filters, including the number and statusFilter, unlike the
	        		// initial load, swipe refresh and onTransaction, which send empty number and
	        		// status.
	        		if (validateStartDate() && validateEndDate()) {
		        		search(AppConfig.zeroText, AppConfig.pageSizeText, startDateInput.getText().toString().trim(), 
		        				endDateInput.getText().toString().trim(),  numberInput.getText().toString().trim(), 
		        				statusFilter, AppConfig.enabledFlag); 
	        		}
	        		// The keyboard is hidden even when validation fails. The inner catch leaves
	        		// any failure here unlogged so that the soft input mode below is still set.
	        		InputMethodManager imm = (InputMethodManager) getSystemService(
	        				Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
	        	} catch (Exception e) {
	               // do nothing
            	}
	        		try {
	        			// The window's keyboard mode is reset to hidden after a search, because
	        			// focusAndShowKeyboard may have set it to always visible.
	        			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        		} catch (Exception e) {
	        			ErrorLogger.log(TAG);
	        			ErrorLogger.log(e);
	        			e.printStackTrace();
	        		}
	        		break;
	        	// The search bar only changes visibility; the list filter takes effect once
	        	// setupHistoryList has attached its text watcher.
	        	case R.id.search_btn: searchBar.setVisibility(View.VISIBLE); break;
                case R.id.search_x: searchBar.setVisibility(View.GONE);
                	try {
                		InputMethodManager imm = (InputMethodManager) getSystemService(
                				Context.INPUT_METHOD_SERVICE);
                		imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                	} catch (Exception e) {
                    // do nothing
                }
                	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                	// Clearing the text fires the filter watcher with an empty string, which hands
                	// filterList an empty query once the list exists.
                	searchField.setText(""); break;
	        	default: break;
	        }
        } catch (Exception e) {
        	ErrorLogger.log(TAG);
        	ErrorLogger.log(e);
        	e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden so it does not cover the list when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_history);
        // activity context
        context = HistoryActivity.this;
        // assigning response listener context
        responseListener = (ResponseListener) HistoryActivity.this;
        // Both listener fields must be set before the first search and before setupHistoryList,
        // which pass them on.
        itemListener = (AdapterListener) HistoryActivity.this;
        // session manager
 		apiClient = new SessionStore(getApplicationContext());
        
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        // create swipe to refresh layout
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swirefersh);
 		// Configure the refreshing colors
 		swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
 		// call Toolbar.
 		toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(AppConfig.rechargeHistoryTitle);
        setSupportActionBar(toolbar);
        // The back arrow in the toolbar acts like the system back button.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
       });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        // The progress dialog below must exist before the first search at the end of onCreate,
        // since showProgress uses it without a null check.
        searchField = (EditText) findViewById(R.id.search_field);
        // progress dialog
        progressDialog = new ProgressDialog(context);
 		// progress dialog can't be cancelled by the user
 		progressDialog.setCancelable(false);
        // start date field
        startDateInput = (EditText) findViewById(R.id.inputDate1);
		// end date field
		endDateInput = (EditText) findViewById(R.id.inputDate2);
		// number field
		numberInput = (EditText) findViewById(R.id.inputnumber);
		// status spinner
		statusSpinner = (Spinner) findViewById(R.id.status);
        // adding event listener for item selected
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	try {
            		// The selected item's text becomes statusFilter and is read only when the
            		// search icon is pressed. Changing the spinner does not start a search by
            		// itself.
            		statusFilter = statusSpinner.getSelectedItem().toString();
            	} catch (Exception e) {
            		ErrorLogger.log(TAG);
                	ErrorLogger.log(e);
                	e.printStackTrace();
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		// current date for the pickers
	    calendar = Calendar.getInstance();
	    // Picker state starts at today. Calendar.MONTH is 0-based, matching what DatePickerDialog
	    // expects.
	    startDay = calendar.get(Calendar.DAY_OF_MONTH);
	    this.startMonth = calendar.get(Calendar.MONTH);
	    startYear = calendar.get(Calendar.YEAR);
		endDay = calendar.get(Calendar.DAY_OF_MONTH);
		this.endMonth = calendar.get(Calendar.MONTH);
		endYear = calendar.get(Calendar.YEAR);
		// setting current date to view
		startDateInput.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
		endDateInput.setText(new SimpleDateFormat(AppConfig.dateFormatDmy).format(new Date(System.currentTimeMillis())));
		// adding input listener to inputs
		startDateInput.addTextChangedListener(new DateFieldWatcher(startDateInput));
		endDateInput.addTextChangedListener(new DateFieldWatcher(endDateInput));
		// adding onClick event listener to calendar icons
		findViewById(R.id.date_icon1).setOnClickListener(this);
		findViewById(R.id.date_icon2).setOnClickListener(this);
		findViewById(R.id.icon_search).setOnClickListener(this);
		
		// The initial load shows the progress dialog and asks for the first page, with the offset
		// from AppConfig.zeroText and the size from AppConfig.pageSizeText. It uses today's range
		// and no number or status filter.
		AppConfig.enabledFlag = true;
        // get data from server
        search(AppConfig.zeroText, AppConfig.pageSizeText, startDateInput.getText().toString().trim(), 
        		endDateInput.getText().toString().trim(), "", "", AppConfig.enabledFlag);
        
        // Swipe refresh reloads with the typed dates but drops the number and status filters.
        try {
        	// listener for swipe to refresh
        	swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
 				@Override
 				public void onRefresh() {
 					// reload history if both dates are valid
 					if (validateStartDate() && validateEndDate()) {
 						// getting history from server
 						search(AppConfig.zeroText, AppConfig.pageSizeText, startDateInput.getText().toString().trim(), 
 		        				endDateInput.getText().toString().trim(), "", "", AppConfig.enabledFlag);
 					} else {
 			        	// Nothing was requested in this branch, so onResult will not stop the
 			        	// spinner. It is stopped here instead.
 			        	swipeRefresh.setRefreshing(false);
 					}
 				}
 			});
        } catch (Exception e) {
        	ErrorLogger.log(TAG);
        	ErrorLogger.log(e);
        	e.printStackTrace();
        }
    }
}
