/*
 * Sends sign-up, login, OTP, forgot-password and new-password requests as form-encoded POSTs
 * through JsonPostRequest, and reports each outcome to the caller's Handler as a Message whose
 * arg1 is a result code. The constructor reads client credentials and a version string from
 * AppController. submitAuth builds the parameter map from postDataFor and the extras Bundle, shows
 * a modal progress dialog and queues the request. The response listener dismisses the dialog and
 * maps the JSON "status" field to a Message. The context must be an Activity, since both listeners
 * cast it.
 */
package com.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.res.AppResources;
import com.syravel.events.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuthHelper {

	
	Context context;
	String userAgent;
	Bundle extras;
	Handler handler;
	String clientId,signUpParams,clientSecret;
	/**
	 * Used as the "msg" for failures that have no specific reason, including every network error.
	 */
	String genericErrorMessage = "Something went wrong please try again later";

	public AuthHelper(Context context, Handler handler,Bundle extras) {
		this.context = context;
		this.handler = handler;
		this.extras = extras;
		try {
			// Any exception while reading the login detail is caught, leaving clientId and
			// clientSecret null; the user agent is still set.
			UserInfo info = AppController.getInstance().getLoginDetail();
			clientId = info.clientId;
			clientSecret = info.clientSecret;

		} catch (Exception e) {
			e.printStackTrace();
		}
		userAgent = AppController.getInstance().getAppVersion("abc");

	}

	
	
	/**
	 * postDataFor selects the parameter set ("signup", "password" or "NewPassword"; any other
	 * value sends only the three common keys), while loginType shapes the sign-up fields and picks
	 * the success code.
	 */
	public final void submitAuth(String postDataFor, final String loginType){
		signUpParams = "?Screen=Signup&LoginType=" +loginType;

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("Please Wait....");
		dialog.show();
		// Not cancellable, so the dialog stays until one of the listeners dismisses it.
		dialog.setCancelable(false);

		Map<String, String> signupParam = new HashMap<String, String>();
		

		
		signupParam.put("key", context.getString(AppResources.Strings.api_key));
		signupParam.put("meinfo", "YOUR_MEINFO_KEY");
		signupParam.put("source", context.getString(AppResources.Strings.api_user)+context.getString(AppResources.Strings.app_id));

		switch (postDataFor) {
		case "signup": { 
			
			signupParam.put("loginMethod", loginType);
			// With null extras, only loginMethod is added to the common keys.
			if (extras != null) {
				
					if(loginType.equals("li") || loginType.equals("fb")){ 
						signupParam.put("metadata", extras.getString("metadata"));
					}else {
						signupParam.put("action", "signup");
					}
					
					
					// Gmail also takes the else branch above, so it sends action=signup together
					// with this user field.
					if (loginType.equals("Gmail")) {
						signupParam.put("user",
								"em_" + extras.getString("email_id"));
					}

					if (loginType.equals("SignUp")) {

						signupParam.put("name", extras.getString("name"));
						signupParam.put("user",
								"em_" + extras.getString("email_id"));

					} else if (loginType.equals("Login") || loginType.equals("OTP")) {

						signupParam
								.put("user",
										"emp_"
												+ extras.getString("email_id")
												+ "_ps_"
												+ extras.getString("password"));

					}

			}

			break;
		}

		case "password": {

			signupParam.put("action", "getPassword");
			if (extras != null) {
				signupParam.put("user",
						"em_" + extras.getString("email_id"));
			}

			break;
		}

		case "NewPassword": { // reset password: newpassword and user are sent together with action signup

			// This case reads extras without a null check, so callers must pass a Bundle holding
			// email_id, otp_password and newPassword.
			signupParam.put("action", "signup");
			signupParam
			.put("user",
					"emp_"
							+ extras.getString("email_id")
							+ "_ps_"
							+ extras.getString("otp_password"));

			signupParam.put("newpassword",
					extras.getString("newPassword"));
			break;
		}

		}


		JsonPostRequest signUp = new JsonPostRequest("https://api.eventhub.example/index.php/v2/auth/", signupParam,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// The isFinishing check keeps the dialog from being dismissed on a closing
				// Activity.
				if(!((Activity) context).isFinishing() && dialog.isShowing())
				{
					dialog.dismiss();
				}

				if(response != null)
				{
					// optString yields an empty string when status is absent, so a reply whose
					// status is neither "1" nor "0" sends no Message at all.
					String status =	response.optString("status");
					
					if(status.equals("1"))	//----- On successful response
					{
						Message	message = Message.obtain(handler);

						// Success codes are SignUp 1, Login 2, OTP 9, "password" 212 and 0 for
						// anything else; the first three write the response into the caller's own
						// extras Bundle, while the default case builds a fresh Bundle with
						// response and logintype.
						switch(loginType){
						case "SignUp" : {
							message.arg1 = 1;
							extras.putString("response",response.toString());
							message.setData(extras);
							message.sendToTarget();
							break;
						}

						case "OTP" : {
							message.arg1 = 9;
							extras.putString("response",response.toString());
							message.setData(extras);
							message.sendToTarget();
							break;
						}

						case "Login" : {
							message.arg1 = 2;
							extras.putString("response",response.toString());
							message.setData(extras);
							message.sendToTarget();
							break;
						}

						case "password" : {
							message.arg1 = 212;
							message.setData(extras);
							message.sendToTarget();
							break;
						}

						default :
						{
							message.arg1 = 0;
							Bundle b = new Bundle();
							b.putString("response",response.toString());
							b.putString("logintype",loginType);
							message.setData(b);
							message.sendToTarget();
						}

						}



					}else if(status.equals("0")){

						// Only error.invalidData[0].what is inspected; a missing key or an empty
						// array leaves what null, which leads to the generic message.
						String what = null;
						try {
							JSONArray failureReason =	response.getJSONObject("error").getJSONArray("invalidData");
							if(failureReason.length() > 0){
								JSONObject obj = failureReason.getJSONObject(0);
								what = obj.getString("what");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(what != null){
							// Each failure sends arg1 404 with a "msg" string, except a Password
							// failure during OTP, which only shows a Toast.
							switch (what) {
							case "Email": {
								Message	message = Message.obtain(handler);
								message.arg1 = 404;
								Bundle b = new Bundle();
								b.putString("msg", "Invalid email id please try again");
								message.setData(b);
								message.sendToTarget();

								break;
							}

							case "Password":
							{
								if(loginType.equals("OTP"))
								{
									Toast.makeText(context, "verification failed", Toast.LENGTH_SHORT).show();
								}else{
									Message	message = Message.obtain(handler);
									message.arg1 =404 ;
									Bundle b = new Bundle();
									b.putString("msg", "Invalid password !!!");
									message.setData(b);
									message.sendToTarget();
								}

								break;
							}

							default :
							{
								Message	message = Message.obtain(handler);
								message.arg1 =404 ;
								Bundle b = new Bundle();
								b.putString("msg", genericErrorMessage);
								message.setData(b);
								message.sendToTarget();
								break;
							}
							}

						}else{
							Message	message = Message.obtain(handler);
							message.arg1 =404 ;
							Bundle b = new Bundle();
							b.putString("msg", genericErrorMessage);
							message.setData(b);
							message.sendToTarget();

						}


					}

				}	

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(!((Activity) context).isFinishing() && dialog.isShowing())
				{
					dialog.dismiss();
				}
				// Any Volley error, including a ParseError from a non-JSON body, becomes the
				// generic 404 message.
				Message	message = Message.obtain(handler);
				message.arg1 =404 ;
				Bundle b = new Bundle();
				b.putString("msg", genericErrorMessage);
				message.setData(b);
				message.sendToTarget();
				// Handle error

			}
		})

		{

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Wraps the version string read in the constructor.
				headers.put("User-Agent", "EventHubapp(android," + userAgent
						+ ")");
				return headers;

			}
		};

		// The listeners run later, so submitAuth returns before any Message is sent.
		AppController.getInstance().addToRequestQueue(signUp);
	
	
		}

	}
