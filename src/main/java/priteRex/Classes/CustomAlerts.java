/*
 * Builds and shows an AlertDialog for the message code in msgNo[0]. setAlert loads four strings
 * for that code through MessagingClass. It uses entry 2 as the dialog text and entry 3 as
 * comma-separated button labels, then picks the buttons and their actions by code. Code 0 keeps
 * re-checking the network through haveNetworkConnection. Codes 8 and 18 read the saved cart and
 * either open MyListFragment or call setAlert again with code 3. Every other button only closes
 * its dialog.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import priteRex.Fragments.MyListFragment;

import net.businessbroker.businessbroker.R;

/**
 * Shows an AlertDialog chosen by the code in msgNo[0]. The texts come from MessagingClass and the
 * buttons' actions are fixed here per code.
 */
public class CustomAlerts {

	/**
	 * Function to get CustomAlerts
	 * 
	 * @param activity
	 *            - which activity required
	 * @param msgNo
	 *            - which message code required
	 * */

	public void setAlert(final Activity activity, int[] msgNo) {

		// With a null activity no dialog is built and the call returns without effect.
		if (activity != null) {

			/** Taking Values from Message Classs */
			MessagingClass msgC = new MessagingClass(
					activity.getApplicationContext());
			// The lines below read entries 0 to 3, so the returned array must hold at least four
			// strings for every code passed in.
			String[] messages = msgC.getMessages(msgNo);
			Log.i("Test", "messages=" + messages.toString());
			Log.i("Test", "messages=" + messages[0]);
			Log.i("Test", "messages=" + messages[1]);
			Log.i("Test", "messages=" + messages[2]);
			Log.i("Test", "messages=" + messages[3]);

			// Entry 2 becomes the dialog body through setMessage; none of the dialogs here sets a
			// title.
			final String Title = messages[2];
			String BtnNames = messages[3];
			String[] btnName = null;
			// Labels are split on commas without trimming, so "OK, Cancel" gives "OK" and "
			// Cancel". Codes 8 and 10 read two labels and codes 12 and 18 read three, so their
			// entry 3 must list that many. The one-label fallback fits only code 0 and the default
			// branch.
			if (BtnNames != null) {
				btnName = BtnNames.split(",");
			} else {
				btnName = new String[]{"Continue"};
			}

			// No internet: keep asking until a connection is available
			if (msgNo[0] == 0) {
				// Code 0 shows a fixed text and ignores the title.
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setMessage("No Internet.")
						.setPositiveButton(btnName[0],

						new DialogInterface.OnClickListener() {
							// The dialog has already closed when this runs. While both Wi-Fi and
							// mobile are down, a fresh CustomAlerts shows code 0 again. Once
							// either network is connected, the click ends with no further dialog.
							public void onClick(DialogInterface dialog, int which) {
								if (!haveNetworkConnection(activity)) {

									int value[] = new int[1];
									value[0] = 0;
									CustomAlerts tempObj = new CustomAlerts();
									tempObj.setAlert(activity, value);
								}
							}
						}).show();
			}

			// Code for cart
			else if (msgNo[0] == 8) {
				new AlertDialog.Builder(activity)
						.setMessage(Title)
						.setPositiveButton(btnName[0],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton(btnName[1],
								new DialogInterface.OnClickListener() {
									// opens the list screen, or shows message 3 when the cart is empty
									public void onClick(DialogInterface dialog,
											int which) {
										
										// The cart is read as a comma-separated string. An empty
										// cart still splits into one element, because
										// "".split(",") returns [""], so the first element is
										// tested rather than the length alone. For example,
										// "12,40" opens the list, while "" falls through to
										// message 3.
										CartClass cartObj = new CartClass(activity.getApplicationContext());
										String[] cartArray = cartObj.getCart().split(",");
										if(cartArray.length > 0 && !cartArray[0].isEmpty()) {
											
											// Puts MyListFragment into R.id.fragment_container
											// with slide animations for entering and popping. The
											// change is recorded on the back stack as "myList", so
											// Back returns to the previous screen.
											FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
											MyListFragment m = new MyListFragment();
											ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
													R.animator.slide_in_right, R.animator.slide_out_left);
											ft.replace(R.id.fragment_container, m,
													"HELLO");
											ft.addToBackStack("myList");
											// commitAllowingStateLoss lets the swap run even after
											// the activity has saved its state. The swap is then
											// not part of that saved state.
											ft.commitAllowingStateLoss();
											
										}
										else	{
											// Code 3 matches none of the branches here, so it is
											// shown by the final single-button branch.
											int value[] = new int[1];
											value[0] = 3;
											CustomAlerts tempObj = new CustomAlerts();
											tempObj.setAlert(activity, value);
										
										}
									}
								}).show();

			}
			else if (msgNo[0] == 10) {
				// Code 10 shows two buttons, and both handlers are empty, so either one only
				// closes the dialog.
				new AlertDialog.Builder(activity)
						.setMessage(Title)
						.setPositiveButton(btnName[0],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton(btnName[1],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
			else if (msgNo[0] == 12) {

				// Code 12 shows three buttons, and none of them does anything beyond closing the
				// dialog.
				new AlertDialog.Builder(activity)
						.setMessage(Title)
						.setPositiveButton(btnName[0],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton(btnName[1],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								})
						.setNeutralButton(btnName[2],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else if (msgNo[0] == 18) {

				// Code 18: the first two buttons only close the dialog. The third button repeats
				// the cart check used by code 8.
				new AlertDialog.Builder(activity)
						.setMessage(Title)
						.setPositiveButton(btnName[0],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton(btnName[1],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}

								})
						.setNeutralButton(btnName[2],
								new DialogInterface.OnClickListener() {
									// opens the list screen, or shows message 3 when the cart is empty
									public void onClick(DialogInterface dialog,
											int which) {
										CartClass cartObj = new CartClass(activity.getApplicationContext());
										String[] cartArray = cartObj.getCart().split(",");
										if(cartArray.length > 0 && !cartArray[0].isEmpty()) {
											
											FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
											MyListFragment m = new MyListFragment();
											ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
													R.animator.slide_in_right, R.animator.slide_out_left);
											ft.replace(R.id.fragment_container, m,
													"HELLO");
											ft.addToBackStack("myList");
											ft.commitAllowingStateLoss();
											
										}else	{
											int value[] = new int[1];
											value[0] = 3;
											CustomAlerts tempObj = new CustomAlerts();
											tempObj.setAlert(activity, value);
										
										}
									}
								}).show();
			}

			else {
				// Any other code, including 3, gets a single button that only closes the dialog.
				new AlertDialog.Builder(activity).setMessage(Title)
						.setPositiveButton(btnName[0],
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		}
	}

	/**
	 * Returns true when at least one network whose type name is WIFI or MOBILE, in any letter
	 * case, reports connected. Networks of any other type are ignored.
	 */
	private boolean haveNetworkConnection(Activity activity) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}
}
