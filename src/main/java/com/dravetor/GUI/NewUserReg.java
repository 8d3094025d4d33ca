/*
 * Runs the sign-up screen for a new account in one of two modes, chosen by whether
 * SipSettings.newUserFormFieldsUri is set. In the server-described mode, onCreate requests a
 * country list and a field description. handleServerResponse turns the replies into the static
 * formFields list and the countryNames/countryCodes pair, and populateDynamicFields builds a label
 * plus an EditText or Spinner for each field. submitForm later reads those views back by id,
 * validates them and sends a query built from them. In the fixed mode, rows of a fixed layout are
 * revealed according to placeholders in the new_user_reg_uri setting, and submitForm validates
 * those inputs, fills the placeholders and starts a CreateUserHttpThread. Entered values, the form
 * description and the running instance are held in static fields, so they are shared with other
 * classes and outlive one activity object.
 */
package com.dravetor.GUI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public class NewUserReg extends Activity {
	/**
	 * Static so the last submitted values stay readable after the activity is gone; each
	 * fixed-form submit overwrites all of them. After submitForm runs, every field except
	 * username, password and email holds URL-encoded text, and requestUriTemplate holds the fully
	 * substituted request URI.
	 */
	public static String username = "", password = "", email = "", fullName = "", phoneNumber = "",
			address = "", country = "", birthday = "", gender = "", forgotPasswordQuestion = "", forgotPasswordAnswer = "",
			requestUriTemplate = "";
	/**
	 * Set in onCreate and used as the Context when populateDynamicFields creates label and text
	 * views.
	 */
	public static NewUserReg instance = null;
	/**
	 * One entry per server-described field, each a six-element list: 0 request parameter name, 1
	 * display label, 2 type, 3 value, 4 mandatory flag, 5 validation flag. The index i in this
	 * list also fixes the view ids, i+100 for the label and i+1000 for the input. submitForm must
	 * therefore walk the list in the same order populateDynamicFields did.
	 */
	private static List formFields = null;
    public EditText usernameInput = null, passwordInput = null, emailInput = null, 
			fullNameInput = null, phoneNumberInput = null, addressInput = null, 
			countryInput = null, birthdayInput = null, genderInput = null, 
			forgotPasswordQuestionInput = null, forgotPasswordAnswerInput = null;
	public LinearLayout usernameLabelLayout = null, usernameLayout = null, 
			passwordLabelLayout = null, passwordLayout = null, 
			emailLabelLayout = null, emailLayout = null, 
			fullNameLabelLayout = null, fullNameLayout = null, 
			phoneNumberLabelLayout = null, phoneNumberLayout = null, 
			addressLabelLayout = null, addressLayout = null, 
			countryLabelLayout = null, countryLayout = null, 
			birthdayLabelLayout = null, birthdayLayout = null, 
			genderLabelLayout = null, genderLayout = null, 
			forgotPasswordQuestionLabelLayout = null, forgotPasswordQuestionLayout = null, 
			forgotPasswordAnswerLabelLayout = null, forgotPasswordAnswerLayout = null, privacyPolicyLayout = null;
	public CheckBox privacyPolicyCheckBox = null;
	/**
	 * Parallel lists: the name at position j in countryNames belongs to the code at position j in
	 * countryCodes. Both start with an empty entry, so the spinner opens on a blank choice.
	 */
	private List countryNames = null, countryCodes = null;
    public ProgressDialog loadingDialog = null;
    public LinearLayout formContentLayout = null;
    public Handler handler = new NewUserRegHandler(this);
	
	/**
	 * Each lifecycle override in this class only calls the superclass and logs; any Throwable is
	 * caught and logged rather than passed on.
	 */
	@Override
	protected void onPause() {
		try{
			super.onPause();
			AppHelper.getInstance().logMessage("EVENT, newusereg paused", 5);
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg onPause", e);
		}
	}

	@Override
	protected void onResume() {
		try{
			super.onResume();
			AppHelper.getInstance().logMessage("EVENT, newusereg resumed", 5);
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg onResume", e);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			super.onConfigurationChanged(newConfig);
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg onConfigurationChanged", e);
		}
	}
	
	/**
	 * Reads the SIM line number and normalises it by trimming and removing every '-' and '+', e.g.
	 * "+44-20-7946" becomes "44207946". Returns "" when the number is null or empty or reading it
	 * throws, so callers test length() rather than null.
	 */
	private String getPhoneNumber() {
		String Res = "";
		
		try{
			TelephonyManager my_TelephonyManager = (TelephonyManager)NewUserReg.this.getSystemService(Context.TELEPHONY_SERVICE);
			String PhoneNr = my_TelephonyManager.getLine1Number();
			if(PhoneNr != null && PhoneNr.length() > 0) {
				PhoneNr = PhoneNr.trim().replace("-", "");
				PhoneNr = PhoneNr.replace("+", "");
				Res = PhoneNr;
			}
		}
		catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg GetSimNumber", e);
			
		}
		
		return Res;
	}
    
	@SuppressWarnings("unchecked")
	private void populateDynamicFields() {
		try {
			// Only the server-described mode builds views here; with no form-fields URI the method
			// does nothing.
			if(SipSettings.newUserFormFieldsUri!=null && SipSettings.newUserFormFieldsUri.length()>0) {
				if(formFields != null && formFields.size()>0) {
					for(int i=0; i<formFields.size();i++) {
						List fld = (List) formFields.get(i);
						// Entries with fewer than four elements are skipped; entries built by
						// handleServerResponse always have six.
						if(fld==null || fld.size()<4) {
							continue;
						}
						
						String name = (String)fld.get(1), mandatory = (String)fld.get(4), type = (String)fld.get(2);
						
						// ------- create label --------
			            TextView labelCtrl = new TextView(instance);

			            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    		LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			    		labelParams.setMargins(5, 0, 0, 0);
			    		fieldParams.setMargins(0, 3, 0, 10);
			    		labelCtrl.setLayoutParams(labelParams);
			    		labelCtrl.setSingleLine();
			    		labelCtrl.setGravity(android.view.Gravity.LEFT);
			    		labelCtrl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			    		// Label ids are offset by 100 and input ids by 1000 from the field index.
			    		// This keeps label and input ids apart for up to 900 fields and lets
			    		// submitForm find an input by its index alone.
			    		labelCtrl.setId(i+100);
			            
			    		if(mandatory!=null && mandatory.length()>0) {
			    			String tmp = mandatory.toLowerCase();
				    		// A field counts as mandatory when its flag contains "yes", "true" or
				    		// "1" in any case, e.g. "Yes" or "TRUE"; its label then gets a leading
				    		// '*'.
				    		if(tmp.indexOf("yes")>=0 || tmp.indexOf("true")>=0 || tmp.indexOf("1")>=0) {
				    			name = "*" + name ;
				    		}
			    		}
			    		
			    		labelCtrl.setText(name);
			    		// Views are appended to formContentLayout in list order, so the form shows
			    		// fields in the order the server listed them.
			    		formContentLayout.addView(labelCtrl);
			            
			    		// -------- create field ----------
			    		if(type==null || type.trim().length()<=0 || type.equalsIgnoreCase("text") || type.equalsIgnoreCase("email")) {
			    			EditText fieldCtrl = new EditText(instance);
				    		fieldCtrl.setLayoutParams(fieldParams);
				    		fieldCtrl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				    		fieldCtrl.setId(i+1000);
			    			fieldCtrl.setInputType(InputType.TYPE_CLASS_TEXT);
			    			if(type.equalsIgnoreCase("email")) {
			    				fieldCtrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			    			}
				    		// The '*' marker is stripped again so the hint shows the bare display
				    		// name.
				    		name = name.replace("*", "");
				    		fieldCtrl.setHint(name);
				    		formContentLayout.addView(fieldCtrl);
			    		} else if(type.equalsIgnoreCase("select")) {
			    			// Every select field is filled from the country list, whatever its
			    			// name. If no country reply has filled countryNames yet, a one-entry
			    			// blank list is created, so the adapter has data and countryCodes
			    			// stays aligned with it.
			    			Spinner fieldCtrl = new Spinner(this); 
			    			if(countryNames==null) {
			    				countryNames = new ArrayList();
			    				countryNames.add("");
			    				countryCodes = new ArrayList();
			    				countryCodes.add("");
			    			}
				    		fieldCtrl.setLayoutParams(fieldParams);
				    		fieldCtrl.setId(i+1000);
				    		
				    		// The adapter wraps countryNames itself, so the spinner shows whatever
				    		// that list holds when this runs.
				    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryNames);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    			
				    		fieldCtrl.setAdapter(adapter);
				    		formContentLayout.addView(fieldCtrl);
			    		}
					}
				} else {
					AppHelper.getInstance().log(3, "ERROR,newuserreg PopulateDynamicFields list is empty");
				}
			}
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg PopulateDynamicFields", e);
		}
	}
	
	/**
	 * Validates and sends the registration, stopping at the first invalid field with a toast and
	 * sending nothing. The server-described branch reads each view by its index id, writes the
	 * cleaned value into slot 3 of its formFields entry, then sends one request tagged
	 * "newuser_dynamic", the tag handleServerResponse checks for. The fixed branch fills the
	 * template from new_user_reg_uri and hands it to CreateUserHttpThread.
	 */
	public final void submitForm() {
		try{
			if(SipSettings.newUserFormFieldsUri!=null && SipSettings.newUserFormFieldsUri.length()>0) {
				// formFields must already hold the field list here; handleServerResponse fills it
				// before populateDynamicFields creates the matching views.
				for(int i=0; i<formFields.size(); i++) {
					List fld = (List) formFields.get(i);
					if(fld==null || fld.size()<4) {
						continue;
					}
					
					String fldName = (String) fld.get(0);
					String disName = (String) fld.get(1);
					String mandatory = (String) fld.get(4);
					String validation = (String) fld.get(5);
					String type =  (String) fld.get(2);
					
					String val = "";
					// Non-text types are read from a Spinner. A type other than blank, text, email
					// or select leaves val empty.
					if(type!=null && type.trim().length()>0 && !type.equalsIgnoreCase("text") && !type.equalsIgnoreCase("email")) {
						if(type.equalsIgnoreCase("select")) {
							Spinner ctrl = (Spinner) findViewById(i+1000); 
							// The selected item is an entry of countryNames, the list the
							// spinner's adapter wraps.
							val = ctrl.getSelectedItem().toString();
							// map the selected country name to its code
							if(SipSettings.brandId==50) {
								for(int j=0; j<countryNames.size(); j++) {
									if(countryNames.get(j)!=null && ((String)countryNames.get(j)).length()>0 && 
											((String)countryNames.get(j)).equals(val)) {
										val = (String) countryCodes.get(j);
										break;
									}
								}
							}
						}
					} else {
						EditText ctrl = (EditText) findViewById(i+1000);
						val = ctrl.getText().toString();
					}
					
					if(val==null) {
						val = "";
					}
					// Values are trimmed, so input made only of whitespace counts as empty for the
					// mandatory check.
					val = val.trim();
					
					// An empty value fails only when the mandatory flag contains yes, true or 1,
					// the same test that puts the star on the label.
					if(val.length()<=0 && mandatory!=null && mandatory.length()>0) {
						String tmp = mandatory.toLowerCase();
			    		if(tmp.indexOf("yes")>=0 || tmp.indexOf("true")>=0 || tmp.indexOf("1")>=0) {
				    		Toast.makeText(this, getResources().getString(R.string.newuser_pleaseenter) + " " + disName, Toast.LENGTH_LONG).show();
				    		return;
			    		}
					}
					
					if(validation!=null && validation.length()>0) {
						String tmp = validation.toLowerCase();
			    		// Validation runs when the flag contains yes, true, 1 or mail. The email
			    		// format is checked when the flag or the parameter name contains "mail".
			    		// Otherwise usernames and passwords, spotted by "user" or "password" in
			    		// either, must be 2 to 40 letters, digits, '_' or '-'. Any other validated
			    		// field passes unchecked.
			    		if(tmp.indexOf("yes")>=0 || tmp.indexOf("true")>=0 || tmp.indexOf("1")>=0 || tmp.indexOf("mail")>=0) {
			    			boolean isOk = true;
			    			if(tmp.indexOf("mail")>=0 || fldName.indexOf("mail")>=0) {
								if(!val.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
				    	    		isOk = false;
				    	    	}
			    			} else if(tmp.indexOf("user")>=0 || fldName.indexOf("user")>=0 || tmp.indexOf("password")>=0 || fldName.indexOf("password")>=0) {
			    				if(!val.matches("^[A-Za-z0-9_-]{2,40}$")) {
			    					isOk = false;
								}
			    			}
							
				    		if(!isOk) {
				    			Toast.makeText(this, getResources().getString(R.string.newuser_invalid) + " " + disName, Toast.LENGTH_LONG).show();
					    		return;
				    		}
			    		}
					}
					
					// The cleaned value replaces the default in slot 3, which the URI loop below
					// reads. When a later field fails validation, the method returns after earlier
					// entries were already updated, and no request is sent.
					fld.set(3, val);
					formFields.set(i, fld);
				}
				
				// create uri
				String params = "";
				for(int i=0; i<formFields.size(); i++) {
					List fld = (List) formFields.get(i);
					if(fld==null || fld.size()<4) {
						continue;
					}
					
					String name = (String)fld.get(0), val = (String)fld.get(3);
					if(name!=null && name.length()>0 && val!=null && val.length()>0) {
						if(params.length()>0) {
							params = params + "&";
						}
						
						if(val.indexOf("@")<=0) {
							val = java.net.URLEncoder.encode(val);
						}
						
						params = params + name + '=' + val;
					}
				}
				
				if(SipSettings.brandId==50) {
					// Brand 50 also gets a device parameter that packs version name, version code,
					// OS version, manufacturer and model into one '-'-separated value, plus fixed
					// dialer and client_ip parameters.
					params = params + "&device=version_name:" + java.net.URLEncoder.encode(String.valueOf(AppHelper.getInstance().getVersionName())) + "-version_code:" +
							AppHelper.getInstance().getVersionCode() + "-os_version:" + java.net.URLEncoder.encode(String.valueOf(AppHelper.getOsVersion())) + "-make:" +
							java.net.URLEncoder.encode(Build.MANUFACTURER) + "-model:" + java.net.URLEncoder.encode(Build.MODEL) ;
					params = params + "&dialer=android";
					params = params + "&client_ip=" + AppHelper.getLocalIpAddress();
				}
				
				String uri = SipSettings.newUserDynamicRegUri;
				// [DYNAMIC_PARAMS] is replaced by the query, prefixed with '?' unless the template
				// already has a '?' after its first character. For example, "/reg[DYNAMIC_PARAMS]"
				// with params "a=1" becomes "/reg?a=1", while "/reg?x=1&[DYNAMIC_PARAMS]" receives
				// "a=1" unchanged.
				uri = uri.replace("[DYNAMIC_PARAMS]", uri.indexOf("?")<=0?"?"+params:params);
				AppHelper.getInstance().sendHttpRequest(uri, "", "", "", "", "newuser_dynamic");
			} else {

			    // In the fixed-form branch, each input is read and trimmed even if its row is
			    // hidden; only visible rows are validated below.
			    username = usernameInput.getText().toString().trim();
			    password = passwordInput.getText().toString().trim();
			    email = emailInput.getText().toString().trim();
			    fullName = fullNameInput.getText().toString().trim();
			    phoneNumber = phoneNumberInput.getText().toString().trim();
			    address = addressInput.getText().toString().trim();
			    country = countryInput.getText().toString().trim();
			    birthday = birthdayInput.getText().toString().trim();
			    gender = genderInput.getText().toString().trim();
			    forgotPasswordQuestion = forgotPasswordQuestionInput.getText().toString().trim();
			    forgotPasswordAnswer = forgotPasswordAnswerInput.getText().toString().trim();
	            
			    
			    // Username rules: it is required, must have at least 4 characters, and must
			    // consist of 2 to 120 letters, digits, '_' or '-'. Together these allow 4 to 120
			    // such characters.
			    if(usernameLayout.getVisibility()==View.VISIBLE) {
				    if(username == null || username.length() <= 0 ) {
/*						If the user field is left empty
						Error message: "Please enter your user name." */
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_4), Toast.LENGTH_LONG).show();
			    		return;
				    }
				    if(username.length() < 4) {
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_9) + " " + Integer.toString(4), Toast.LENGTH_LONG).show();
			    		return;
				    }
				    if(!username.matches("^[A-Za-z0-9_-]{2,120}$")) {
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_10), Toast.LENGTH_LONG).show();
			    		return;
				    }
			    }
			    // The password follows the same three checks as the username: required, at least 4
			    // characters, and at most 120 of the allowed characters.
			    if(passwordLayout.getVisibility()==View.VISIBLE) {
				    if(password == null || password.length() <= 0 ) {
/*						If the password field is left empty
						Error message: "Please enter your password." */
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_5), Toast.LENGTH_LONG).show();
			    		return;
				    }
				    if(password.length() < 4) {
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_11) + " " + Integer.toString(4), Toast.LENGTH_LONG).show();
			    		return;
				    }
				    if(!password.matches("^[A-Za-z0-9_-]{2,120}$")) {
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_12), Toast.LENGTH_LONG).show();
			    		return;
				    }
	                
		    	}
			    // Email is optional, but a non-empty value must match the address pattern.
			    if(emailLayout.getVisibility()==View.VISIBLE) {
			    	if(email == null || email.length() <= 0 ) {
					} else if(!email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9|-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
			    		Toast.makeText(this, getResources().getString(R.string.err_msg_8), Toast.LENGTH_LONG).show();
			    		return;
			    	}
	            }
			    if(fullNameLayout.getVisibility()==View.VISIBLE) {
			    	// For the optional rows, only null is replaced by ""; any typed value,
			    	// including an empty one, is accepted.
			    	if(fullName == null) {
			    		fullName = "";
			    	}
	            }
			    // An invalid phone number is blanked without a message rather than rejected; a
			    // valid one is 3 to 25 digits or '+'.
			    if(phoneNumberLayout.getVisibility()==View.VISIBLE) {
			    	if(phoneNumber == null || phoneNumber.length() <= 0 || !phoneNumber.matches("^[0-9+]{3,25}$")) {
			    		phoneNumber = "";
			    	} 
	            }
			    // A SIM number longer than one character replaces whatever was typed, even when
			    // the phone row is hidden; onCreate hides that row in the same case.
			    if(getPhoneNumber().length()>1) {
			    	phoneNumber = getPhoneNumber();
			    }
			    if(addressLayout.getVisibility()==View.VISIBLE) {
			    	if(address == null || address.length() <= 0 ) {
			    		address = "";
			    	} else {
			    		// Addresses over 240 characters, or with any character other than letters,
			    		// digits, space, '.', ',', ';' or '-', are rejected with the same message.
			    		if(address.length()>240) {
				    		Toast.makeText(this, getResources().getString(R.string.err_msg_16), Toast.LENGTH_LONG).show();
				    		return;
			    		}

			    		// check if address only letters, digits " . , ; -
			    		boolean isValid = true; 
			    		for(int i=0; i<address.length(); i++) {
				    		if(!Character.isDigit(address.charAt(i)) && !Character.isLetter(address.charAt(i))
				    			&& !(address.charAt(i)==' ') && !(address.charAt(i)=='.')
				    			&& !(address.charAt(i)==',') && !(address.charAt(i)==';')
				    			&& !(address.charAt(i)=='-')) {
				    			isValid = false;
				    			break;
				    		}
			    		}
			    		if(!isValid) {
				    		Toast.makeText(this, getResources().getString(R.string.err_msg_16), Toast.LENGTH_LONG).show();
				    		return;
			    		}
			    		
			    		// Splitting on single spaces and rejoining with "%20" pre-encodes spaces.
			    		// Runs of spaces leave empty pieces, so "a  b" becomes "a%20%20b".
			    		String[] addresses = address.split(" ");
			    		for(int i=0; i<addresses.length; i++) {
			    			addresses[i] = addresses[i].trim();
			    		}
			    		address = addresses[0];
			    		for(int i=1; i<addresses.length; i++) {
			    			address = address + "%20" + addresses[i].trim();
			    		}
			    	}
			    }
			    if(countryLayout.getVisibility()==View.VISIBLE) {
			    	if(country == null) {
			    		country = "";
			    	}
	            }
			    if(birthdayLayout.getVisibility()==View.VISIBLE) {
			    	if(birthday == null) {
			    		birthday = "";
			    	}
	            }
			    if(genderLayout.getVisibility()==View.VISIBLE) {
			    	if(gender == null) {
			    		gender = "";
			    	}
	            }
			    if(forgotPasswordQuestionLayout.getVisibility()==View.VISIBLE) {
			    	if(forgotPasswordQuestion == null) {
			    		forgotPasswordQuestion = "";
			    	}
	            }
			    if(forgotPasswordAnswerLayout.getVisibility()==View.VISIBLE) {
			    	if(forgotPasswordAnswer == null) {
			    		forgotPasswordAnswer = "";
			    	}
	            }
	            // When the privacy row is shown, the box must be ticked before anything is sent.
	            if(privacyPolicyLayout.getVisibility()==View.VISIBLE) {
			    	if(privacyPolicyCheckBox.isChecked()==false) {
					    Toast.makeText(this, getResources().getString(R.string.err_msg_privacy_policy), Toast.LENGTH_LONG).show();
			    		return;
			    	}
	            }
	            
	            String uri = AppHelper.getInstance().getSetting("new_user_reg_uri");
		        // A leading '*' on the configured template is dropped before use.
		        if(uri.trim().indexOf("*")==0) {
		        	uri = uri.substring(1);
		        }

		        fullName = java.net.URLEncoder.encode(fullName);
		        phoneNumber = java.net.URLEncoder.encode(phoneNumber);
		        // URLEncoder turns each '%' from the earlier step into "%25", and the replace
		        // undoes that. For example, "12 Main St" became "12%20Main%20St" above; encoding
		        // gives "12%2520Main%2520St", and the replace restores "12%20Main%20St".
		        address = java.net.URLEncoder.encode(address).replace("%2520", "%20");
		        country = java.net.URLEncoder.encode(country);
		        birthday = java.net.URLEncoder.encode(birthday);
		        gender = java.net.URLEncoder.encode(gender);
		        forgotPasswordQuestion = java.net.URLEncoder.encode(forgotPasswordQuestion);
		        forgotPasswordAnswer = java.net.URLEncoder.encode(forgotPasswordAnswer);
		        
		        // Plain replace is used and some tokens contain others, so the order matters.
		        // FORGOTPASSWORDQUESTION and FORGOTPASSWORDANSWER are filled before PASSWORD, and
		        // USERNAME before NAME, so a shorter token never rewrites part of a longer one.
		        // Each bracketed form is replaced before its bare form, so no brackets remain
		        // around the value.
		        requestUriTemplate = uri;
		        requestUriTemplate = requestUriTemplate.replace("[USERNAME]", username);
		        requestUriTemplate = requestUriTemplate.replace("USERNAME", username);
		        requestUriTemplate = requestUriTemplate.replace("FORGOTPASSWORDQUESTION", forgotPasswordQuestion);
		        requestUriTemplate = requestUriTemplate.replace("FORGOTPASSWORDANSWER", forgotPasswordAnswer);
		        requestUriTemplate = requestUriTemplate.replace("[PASSWORD]", password);
		        requestUriTemplate = requestUriTemplate.replace("PASSWORD", password);
		        requestUriTemplate = requestUriTemplate.replace("[MAIL]", email);
		        requestUriTemplate = requestUriTemplate.replace("MAIL", email);
		        requestUriTemplate = requestUriTemplate.replace("[NAME]", fullName);
		        requestUriTemplate = requestUriTemplate.replace("NAME", fullName);
		        requestUriTemplate = requestUriTemplate.replace("[PHONE]", phoneNumber);
		        requestUriTemplate = requestUriTemplate.replace("PHONE", phoneNumber);
		        requestUriTemplate = requestUriTemplate.replace("[ADDRESS]", address);
		        requestUriTemplate = requestUriTemplate.replace("ADDRESS", address);
		        requestUriTemplate = requestUriTemplate.replace("COUNTRY", country);
		        requestUriTemplate = requestUriTemplate.replace("BIRTHDAY", birthday);
		        requestUriTemplate = requestUriTemplate.replace("GENDER", gender);
				requestUriTemplate = requestUriTemplate.replace("DEVICEID", SipSettings.getInstance().getDeviceId());
	
				if(SipSettings.brandId==38) {
					// Brand 38 templates get a fixed value for [CREDIT].
					requestUriTemplate = requestUriTemplate.replace("[CREDIT]", "0.1");
				}
				
		        // Keep values
		        if(email!=null && email.length()>0) {
		        	AppHelper.getInstance().saveSetting("email", email);
		        }
		        if(fullName!=null && fullName.length()>0) {
		        	AppHelper.getInstance().saveSetting("displayname", java.net.URLDecoder.decode(fullName));
		        }
		        if(username!=null && username.length()>0) {
		        	AppHelper.getInstance().saveSetting("sipusername", username);
		        }
		        if(password!=null && password.length()>0) {
		        	AppHelper.getInstance().saveSetting("password", password);
		        }

				// Create account async
				CreateUserHttpThread createUserThread = new CreateUserHttpThread(this);
				// The thread receives the finished URI and the "finishactivity" action before
				// start() is called.
				createUserThread.requestUri = requestUriTemplate;
				createUserThread.action = "finishactivity";
 				createUserThread.start();
		        
 				// Settings is told about the registration right after the thread is started,
 				// without waiting for a reply, and only if a Settings instance exists.
 				if(Settings.instance!=null) {
 					Settings.instance.onNewUserRegistered();
 				}
 				
				AppHelper.getInstance().log(4, "EVENT, NewUserReg request sent");
			    
			}
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg create", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public final void handleServerResponse(String response, String extra) {
		try{
			if(extra.equals("newuser_dynamic")) {
				String error = AppHelper.getInstance().extractValue(response, "error");
				// A non-empty error value is shown and the activity stays open for another try. On
				// success, the raw reply is shown, data.Login and data.Password are saved as the
				// SIP credentials, and the activity closes. A parse failure is logged, but the
				// activity still finishes.
				if(error.length()>0) {
		    		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				} else {
		    		Toast.makeText(this, response, Toast.LENGTH_LONG).show();
					
		    		try{
						JSONObject img = new JSONObject(response);
						img = img.getJSONObject("data"); 

			    		String sipUsername = img.getString("Login"), password = img.getString("Password");
			    		if(sipUsername==null) {
			    			sipUsername = "";
			    		}
			    		if(password==null) {
			    			password = "";
			    		}
			    		AppHelper.getInstance().saveSetting("sipusername", sipUsername);
			    		AppHelper.getInstance().saveSetting("password", password);
		    		} catch(Throwable e) {
		    			AppHelper.getInstance().logError(2, "newusereg HttpResponseHandler newuser_dynamic parse response", e);
		    		}
		             
		    		finish();
				}
			} else if(extra.equals("get_new_user_countrylist")) {
				// A transport failure is recognised by the "HttpRequest exception" text in the
				// reply. Parsing happens only for brand 50; for other brands the lists stay as
				// they are.
				if(response.indexOf("HttpRequest exception")>=0) {
		    		Toast.makeText(this, "Can't load country list.", Toast.LENGTH_LONG).show();
				} else { 
					if(SipSettings.brandId==50) {
						JSONObject img = new JSONObject(response); 
						JSONArray res_data = img.getJSONArray("data");
						String error = img.getString("error");
						
						if(error!=null && error.length()>0) {
							AppHelper.getInstance().log(3, "ERROR, newuserreg get countrylist httpresponsehandler rec error: " + error);
				    		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
						} else if(res_data!=null && res_data.length()>0) {
							// Both lists are rebuilt together with a blank first entry, and
							// entries lacking "n" or "c" are skipped, so positions in the two
							// lists always correspond.
							countryNames = new ArrayList();
							countryCodes = new ArrayList();
							
							countryNames.add("");
							countryCodes.add("");
							
							for(int i=0; i<res_data.length(); i++) {
								JSONObject fld = res_data.getJSONObject(i);
								if(fld==null || fld.length()<=0) {
									continue;
								}
		                        if(!fld.has("n") || !fld.has("c")) {
		                            continue;
		                        }
		                        
			    				String name = fld.getString("n"), code = fld.getString("c");
			    				if(name==null) {
			    					name = "";
			    				}
			    				countryNames.add(name);
			    				countryCodes.add(code);
							}
						} else {
							AppHelper.getInstance().log(3, "ERROR, newuserreg get countrylist httpresponsehandler data is NULL");
							
				    		Toast.makeText(this, "Can't load country list.", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if(extra.equals("get_new_user_form_fields")) {
				// The field list is reset before any check, so an error reply leaves it empty. For
				// brands other than 50 nothing is parsed, and populateDynamicFields finds the
				// empty list and only logs it.
				formFields = new ArrayList();
				
				if(response.indexOf("HttpRequest exception")>=0) {
		    		Toast.makeText(this, "Can't load fileds. Please try again later.", Toast.LENGTH_LONG).show();
				} else {
					if(SipSettings.brandId==50) {
						JSONObject img = new JSONObject(response);
						JSONObject res_data = img.getJSONObject("data");
						String error = img.getString("error");
						
						if(error!=null && error.length()>0) {
							AppHelper.getInstance().log(3, "ERROR, newuserreg httpresponsehandler rec error: " + error);
				    		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
				    		return;
						}
						
						if(res_data==null) {
							AppHelper.getInstance().log(3, "ERROR, newuserreg httpresponsehandler data is NULL");
							
				    		Toast.makeText(this, "Can't load form.", Toast.LENGTH_LONG).show();
				    		return;
						}
						
						JSONArray res_fields = res_data.getJSONArray("fields");
						if(res_fields!=null && res_fields.length()>0) {
							for(int i=0; i<res_fields.length(); i++) {
								JSONObject fld = res_fields.getJSONObject(i);
								if(fld==null || fld.length()<=0) {
									continue;
								}
		                        // A field is kept only when all six keys are present. Each value
		                        // is stored in the slot order documented on formFields, with nulls
		                        // turned into "".
		                        if(!fld.has("name") || !fld.has("displayName") || !fld.has("type") 
		                        		|| !fld.has("value") || !fld.has("mandatory") || !fld.has("validation")) {
		                            continue;
		                        }
		                        
			    				String name = fld.getString("name"), displayName = fld.getString("displayName"),
			    					type = fld.getString("type"), value = fld.getString("value"), 
			    					mandatory = fld.getString("mandatory"), validation = fld.getString("validation"); 
			    				
			    				AppHelper.getInstance().log(2, "name: " + name);
			    				AppHelper.getInstance().log(2, "displayName: " + displayName);
			    				AppHelper.getInstance().log(2, "type: " + type);
			    				AppHelper.getInstance().log(2, "defvalue: " + value);
			    				AppHelper.getInstance().log(2, "mandatory: " + mandatory);
			    				AppHelper.getInstance().log(2, "validation: " + validation);
			    				AppHelper.getInstance().log(2, "----------------------------------");
			    				
			    				if(name==null) {
			    					name = "";
			    				}
			    				if(displayName==null) {
			    					displayName = "";
			    				}
			    				if(type==null) {
			    					type = "";
			    				}
			    				if(value==null) {
			    					value = "";
			    				}
			    				if(mandatory==null) {
			    					mandatory = "";
			    				}
			    				if(validation==null) {
			    					validation = "";
			    				}
			    				
			    				List newFld = new ArrayList();
			    				newFld.add(0,name);
			    				newFld.add(1,displayName);
			    				newFld.add(2,type);
			    				newFld.add(3,value);
			    				newFld.add(4,mandatory);
			    				newFld.add(5,validation);
			    				
			    				formFields.add(newFld);
							}
						} else {
							// An empty fields array returns without building any views.
							return;
						}
					}
					
					populateDynamicFields();
				}
			}
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg HttpResponseHandler", e);
		}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
	        super.onCreate(savedInstanceState);
	        
	        instance = this;
	        
			AppHelper.getInstance().initActivity(NewUserReg.this);
			AppHelper.getInstance().setContext(NewUserReg.this);
	        setContentView(R.layout.new_user_reg);
	        AppHelper.initLayout(NewUserReg.this);
	        AppHelper.getInstance().applyStyle(NewUserReg.this);
	        AppHelper.getInstance().log(5, "EVENT, newusereg created");
	        
	        PhoneService.newUserRegActive = true;
	        
	        // A LogSender is started only if none is already running.
	        if(!LogSender.running) {
				LogSender fileSender = new LogSender(null);
				fileSender.start();
			}

    		TextView usernameLabel = (TextView) findViewById(R.id.username_label);
	        TextView passwordLabel = (TextView) findViewById(R.id.password_label);
	        TextView emailLabel = (TextView) findViewById(R.id.email_label);
	        TextView fullNameLabel = (TextView) findViewById(R.id.full_name_label);
	        TextView phoneNumberLabel = (TextView) findViewById(R.id.phone_number_label);
	        TextView addressLabel = (TextView) findViewById(R.id.address_label);
	        TextView countryLabel = (TextView) findViewById(R.id.country_label);
	        TextView birthdayLabel = (TextView) findViewById(R.id.birthday_label);
	        TextView genderLabel = (TextView) findViewById(R.id.gender_label);
	        TextView forgotPasswordQuestionLabel = (TextView) findViewById(R.id.forgotpasswordquestion_label);
	        TextView forgotPasswordAnswerLabel = (TextView) findViewById(R.id.forgotpasswordanswer_label);
	        privacyPolicyCheckBox = (CheckBox) findViewById(R.id.privacy_policy);
	        
	        // layouts
    		usernameLabelLayout = (LinearLayout) findViewById(R.id.layout_username_label);
    		usernameLayout = (LinearLayout) findViewById(R.id.layout_username);
    		passwordLabelLayout = (LinearLayout) findViewById(R.id.layout_password_label);
    		passwordLayout  = (LinearLayout) findViewById(R.id.layout_password);
    		emailLabelLayout = (LinearLayout) findViewById(R.id.layout_email_label);
    		emailLayout = (LinearLayout) findViewById(R.id.layout_email);
    		fullNameLabelLayout = (LinearLayout) findViewById(R.id.layout_fullname_label);
    		fullNameLayout = (LinearLayout) findViewById(R.id.layout_fullname);
    		phoneNumberLabelLayout = (LinearLayout) findViewById(R.id.layout_phonenr_label);
    		phoneNumberLayout = (LinearLayout) findViewById(R.id.layout_phonenr);
    		addressLabelLayout = (LinearLayout) findViewById(R.id.layout_address_label);
    		addressLayout = (LinearLayout) findViewById(R.id.layout_address);
    		countryLabelLayout = (LinearLayout) findViewById(R.id.layout_country_label);
    		countryLayout = (LinearLayout) findViewById(R.id.layout_country);
    		birthdayLabelLayout = (LinearLayout) findViewById(R.id.layout_birthday_label);
    		birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
    		genderLabelLayout = (LinearLayout) findViewById(R.id.layout_gender_label);
    		genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
    		forgotPasswordQuestionLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion_label);
    		forgotPasswordQuestionLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordquestion);
    		forgotPasswordAnswerLabelLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer_label);
    		forgotPasswordAnswerLayout = (LinearLayout) findViewById(R.id.layout_forgotpasswordanswer);
    		privacyPolicyLayout = (LinearLayout) findViewById(R.id.layout_privacy_policy);

    		formContentLayout = (LinearLayout) findViewById(R.id.form_content_layout);
    		
	        final String uri = AppHelper.getInstance().getSetting("new_user_reg_uri");
			
			if(SipSettings.newUserFormFieldsUri!=null && SipSettings.newUserFormFieldsUri.length()>0) {
				// A country-list URI counts only when it is longer than four characters.
				if(SipSettings.newUserCountryListUri!=null && SipSettings.newUserCountryListUri.length()>4) {
					loadingDialog = ProgressDialog.show(instance, "", instance.getResources().getString(R.string.loading));
					AppHelper.getInstance().sendHttpRequest(SipSettings.newUserCountryListUri, "", "", "", "", "get_new_user_countrylist");
					Handler mHandler = new Handler();
					mHandler.postDelayed(new NewUserFormFieldsTask(this), 3500);
				} else {
					AppHelper.getInstance().sendHttpRequest(SipSettings.newUserFormFieldsUri, "", "", "", "", "get_new_user_form_fields");
				}
	        } else if(uri != null && uri.length() > 0) {
				// A row is revealed when its token occurs anywhere in the template, bracketed or
				// not, matching the tokens submitForm replaces.
				if(uri.indexOf("USERNAME")>=0) {
					usernameLabelLayout.setVisibility(View.VISIBLE);
					usernameLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("PASSWORD")>=0) {
					passwordLabelLayout.setVisibility(View.VISIBLE);
					passwordLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("MAIL")>=0) {
					emailLabelLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("NAME")>=0) {
					fullNameLabelLayout.setVisibility(View.VISIBLE);
					fullNameLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("PHONE")>=0) {
					phoneNumberLabelLayout.setVisibility(View.VISIBLE);
					phoneNumberLayout.setVisibility(View.VISIBLE);
				}
				// With a readable SIM number the phone row is hidden, since submitForm uses that
				// number instead of any typed one.
				if(getPhoneNumber().length()>1) {
					phoneNumberLabelLayout.setVisibility(View.GONE);
					phoneNumberLayout.setVisibility(View.GONE);
			    }
				if(uri.indexOf("ADDRESS")>=0) {
					addressLabelLayout.setVisibility(View.VISIBLE);
					addressLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("COUNTRY")>=0) {
					countryLabelLayout.setVisibility(View.VISIBLE);
					countryLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("BIRTHDAY")>=0) {
					birthdayLabelLayout.setVisibility(View.VISIBLE);
					birthdayLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("GENDER")>=0) {
					genderLabelLayout.setVisibility(View.VISIBLE);
					genderLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("FORGOTPASSWORDQUESTION")>=0) {
					forgotPasswordQuestionLabelLayout.setVisibility(View.VISIBLE);
					forgotPasswordQuestionLayout.setVisibility(View.VISIBLE);
				}
				if(uri.indexOf("FORGOTPASSWORDANSWER")>=0) {
					forgotPasswordAnswerLabelLayout.setVisibility(View.VISIBLE);
					forgotPasswordAnswerLayout.setVisibility(View.VISIBLE);
				}
	        }
	        
	        // Privacy Policy 
	        String privacyPolicyUri = (getResources().getString(R.string.privacy_policy_uri)).trim();
	        // The policy row, and with it the checkbox requirement in submitForm, appears only
	        // when the privacy_policy_uri string is non-empty. The link is rendered from HTML, and
	        // LinkMovementMethod makes it tappable.
	        if(privacyPolicyUri != null && privacyPolicyUri.length() > 0) {
	        	privacyPolicyLayout.setVisibility(View.VISIBLE);
	        	String privacyPolicyMsg = "<a href=\"" + privacyPolicyUri + "\">" + getResources().getString(R.string.privacy_policy) + "</a>";
	            TextView privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_label);
	            privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
	            privacyPolicyText.setText(Html.fromHtml(privacyPolicyMsg));
	        }

	        // Set BT's
	        Button createBtn = (Button) findViewById(R.id.create);
	        AppHelper.getInstance().setupButton(this, createBtn);
	        Button cancelBtn = (Button) findViewById(R.id.cancel);
	        AppHelper.getInstance().setupButton(NewUserReg.this, cancelBtn);

	        // Set texts
	        usernameLabel.setText("*" + getResources().getString(R.string.username));
	        passwordLabel.setText("*" + getResources().getString(R.string.password));
	        emailLabel.setText(getResources().getString(R.string.email));
	        fullNameLabel.setText(getResources().getString(R.string.full_name));
	        phoneNumberLabel.setText(getResources().getString(R.string.phone_number));
	        addressLabel.setText(getResources().getString(R.string.address));
	        countryLabel.setText(getResources().getString(R.string.country));
	        birthdayLabel.setText(getResources().getString(R.string.birthday));
	        genderLabel.setText(getResources().getString(R.string.gender));
	        forgotPasswordQuestionLabel.setText(getResources().getString(R.string.forgotpasswordquestion));
	        forgotPasswordAnswerLabel.setText(getResources().getString(R.string.forgotpasswordanswer));
	        
	        // Set input texts
	        usernameInput = (EditText) findViewById(R.id.username);
	        passwordInput = (EditText) findViewById(R.id.password);
	        emailInput = (EditText) findViewById(R.id.email);
	        fullNameInput = (EditText) findViewById(R.id.full_name);
	        phoneNumberInput = (EditText) findViewById(R.id.phone_number);
	        addressInput = (EditText) findViewById(R.id.address);
	        countryInput = (EditText) findViewById(R.id.country);
	        birthdayInput = (EditText) findViewById(R.id.birthday);
	        genderInput = (EditText) findViewById(R.id.gender);
	        forgotPasswordQuestionInput = (EditText) findViewById(R.id.forgotpasswordquestion);
	        forgotPasswordAnswerInput = (EditText) findViewById(R.id.forgotpasswordanswer);
	        
	        // A SIM number of two or more characters is prefilled as the username.
	        String simNr = getPhoneNumber();
	        if(simNr.length()>1) {
	        	usernameInput.setText(simNr);
	        }
	        // In IMEI-only mode the username falls back to TelephonyManager.getDeviceId() when
	        // there is no SIM number. The field is then locked by disabling it, removing its key
	        // listener and making it unfocusable.
	        if(SipSettings.imeiOnlyUsername) { // Only IMEI, Not user changeable
	        	if(simNr.length()<=0) {
			        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			        if(mTelephonyMgr != null) {
			        	simNr = mTelephonyMgr.getDeviceId();
			        }
			        if(simNr!=null && simNr.length()>0) {
			        	usernameInput.setText(simNr);
			        }
	        	}
	        	usernameInput.setEnabled(false);
	        	usernameInput.setKeyListener(null);
	        	usernameInput.setFocusable(false);
	        	usernameInput.setFocusableInTouchMode(false);
	        }
	        
	        // A previously saved email, which submitForm writes, is prefilled.
	        if(AppHelper.getInstance().getSetting("email")!=null && AppHelper.getInstance().getSetting("email").length()>0) {
    	        emailInput.setText(AppHelper.getInstance().getSetting("email"));
	        }

	        // Create click
	        createBtn.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	submitForm();
	            }
	        });

	        // Cancel click
	        cancelBtn.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                finish();
	            }
	        });
		} catch(Throwable e) {
			AppHelper.getInstance().logError(2, "newusereg create", e);
		}
	}
	
    @Override
    protected void onStop() {
    	try{
    		super.onStop();
			AppHelper.getInstance().logMessage("EVENT, newusereg stopped", 5);
    	} catch(Throwable e) {
    		AppHelper.getInstance().logError(2, "newusereg onStop", e);
    	}
    }

    @Override
    protected void onDestroy() {
    	try{
    		super.onDestroy();
			AppHelper.getInstance().logMessage("EVENT, newusereg destroyed", 5);
    	} catch(Throwable e) {
    		AppHelper.getInstance().logError(2, "newusereg onDestroy", e);
    	}
    }
    
    @Override
    protected void onRestart() {
    	try{
    		super.onRestart();
			AppHelper.getInstance().logMessage("EVENT, newusereg restarted", 5);
    	} catch(Throwable e) {
    		AppHelper.getInstance().logError(2, "newusereg onRestart", e);
    	}
    }
	
	@Override
	public void onUserInteraction() {
		try {
			// Records the time of each touch or key event in PhoneService.lastUserInteraction.
			PhoneService.lastUserInteraction = SipSettings.now();
		} catch(Throwable e) {
			AppHelper.getInstance().logError(3, "newusereg onUserInteraction", e);
		}
	}
}
