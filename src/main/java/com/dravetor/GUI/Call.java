package com.dravetor.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/*
Shows the current call and its controls: accept, reject, ignore, hangup, hold, mute, speaker, bluetooth, numpad, transfer, conference, forward, chat and add/stop video. Pressing hangup a second time finishes the activity.
*/
public class Call extends Activity implements SensorEventListener, MediaPlayer.OnErrorListener, MediaRecorder.OnErrorListener, SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

	/**
	 * The call details are static, so they outlive any one activity instance. startCallActivity
	 * and onNewIntent overwrite them from intent extras, and onDestroy sets most of them back to
	 * empty strings.
	 */
	static String callNumber = "";
	static String callerName = "";
	/**
	 * The values acted on are "outgoing" and the literal spelling "incomming", as matched in
	 * startCallActivity and onPrepareOptionsMenu. Any other non-empty value makes
	 * startCallActivity finish the activity.
	 */
	public static String callType = "";
	static String callId = "";
	static String initiatedFrom = "";
	/**
	 * Holds callNumber as it was before startCallActivity's speed-dial substitution replaces it,
	 * so the typed digits stay available. onDestroy does not clear it.
	 */
	static String dialedNumber = "";
	/**
	 * Set by onNewIntent so that the startCallActivity run it triggers redraws the outgoing screen
	 * without calling connect a second time. The outgoing branch clears it after that check.
	 */
	public static boolean newIntentPending = false;
	/**
	 * Counts hangup steps for the current screen. It is 0 after a fresh outgoing connect, onStop,
	 * onDestroy or a second hangup, and 1 after reject, ignore or onCallerHangup. hangupCall sends
	 * a hangup while the incremented value is below 2 and closes the screen otherwise. The back
	 * key closes the screen whenever the value is above 0.
	 */
	public static int hangupCount = 0;
	/**
	 * Appended by displayStatus to STATUS and EVENT texts before they are translated. onDestroy
	 * resets it to empty.
	 */
	public static String statusSuffix = "";
	/**
	 * Only the latest lookup is kept. onDestroy detaches it from this activity through its call
	 * field, and cancels it only when the activity is really finishing.
	 */
	private static ContactLookupTask contactLookupTask = null;
	/**
	 * Assigned in onCreate and set to null at the very end of onDestroy. hangupCall uses it as the
	 * listener to unregister from the proximity sensor.
	 */
	public static Call instance = null;
	/**
	 * True while preview or playback is running. hangupCall, onPause and onCallerHangup stop
	 * recording only while it is set, and onDestroy clears it.
	 */
	public static boolean videoActive = false;
	/**
	 * Filled by the static initializer from the contacts provider classes. They stay empty, and
	 * the two URIs stay null, when the API level is below 5 or the reflective lookup throws.
	 */
	private static String phoneNumberColumn = "", phoneDisplayNameColumn = "", imDisplayNameColumn = "", phoneContactIdColumn = "", imContactIdColumn = "", imDataColumn = "", dataContactIdColumn = "", dataMimeTypeColumn = "", photoColumn = "", photoItemType = "";
	private static Uri phoneContentUri = null, dataContentUri = null;
	/**
	 * The message code posted to uiHandler when the video view starts. startVideoPreview removes
	 * any pending copy before sending, so at most one is queued.
	 */
	static int refreshMessageWhat = 1;
	/**
	 * Set from now() when the video preview starts, and reset to 0 in onDestroy.
	 */
	public static long startTimeMillis = 0;

	RelativeLayout videoLayout;
	public ImageButton hangupButton, hangupVideoButton;
	public TextView statusText, calledCallerText, timeText;
	TextView recordingTimeText;
	/**
	 * The sending end of the local socket pair. Its connect is answered by lss.accept(), which
	 * gives lrecv.
	 */
	LocalSocket lsend;
	/**
	 * htcFrontCamera records whether the vendor front-camera class could be loaded, and
	 * initializeVideo then opens the camera through it. onClick sets videoTapped.
	 */
	boolean htcFrontCamera, videoTapped;
	/**
	 * Both are copied from intent extras. isVideoCall only counts as a video call when it equals
	 * "true"; acceptCall sets it that way when video is accepted.
	 */
	public String moreNumbers = "", isVideoCall = "";

	public ImageButton key0Button = null, key1Button = null, key2Button = null, key3Button = null, key4Button = null, key5Button = null, key6Button = null, key7Button = null, key8Button = null, key9Button = null, keyStarButton = null, keyHashButton = null;
	TableRow hangupRow = null, incomingRow = null, callFunctionsRow = null, incomingVideoRow = null;
	CheckBox acceptVideoCheckBox = null;
	LinearLayout contactDetailsLayout = null;
	private ImageView contactImage = null;
	TextView otherPartyNumberText = null, otherPartyNameText = null, otherPartyContactNameText = null;
	/**
	 * Read from the header background on API 11 and above, and only when that background is a
	 * ColorDrawable. displayStatus uses a white header to switch plain status text from white to
	 * light grey.
	 */
	int headerColor = 0;
	/**
	 * Set by every user interaction. The next onPrepareOptionsMenu consumes it to stop the ringing
	 * once.
	 */
	boolean userInteracted = false;
	public ImageButton acceptButton = null, rejectButton = null;
	public LinearLayout muteLayout = null, holdLayout = null, speakerLayout = null, bluetoothLayout = null;
	public LinearLayout mutePressedLayout = null, holdPressedLayout = null, speakerPressedLayout = null, bluetoothPressedLayout = null;
	public ImageButton transferButton = null, conferenceButton = null, numpadButton = null, videoButton = null, chatButton = null;
	ImageView encryptIcon = null, encryptProbablyIcon = null;
	public TextView dtmfDisplayText = null;
	public SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private ScrollView mainScrollView = null;
	/**
	 * Proximity readings below this value count as near. It is 4 when the sensor's maximum range
	 * exceeds 4, otherwise 1.
	 */
	private float proximityThreshold = 1;
	/**
	 * 100 is a sentinel meaning no brightness is saved. A value below 99 is the window brightness
	 * saved when the proximity sensor first reported near, and it is restored on far or in
	 * onDestroy.
	 */
	float savedBrightness = 100;
	boolean proximityWorkaround = false;
	/**
	 * Counts far readings. After the 31st it jumps to 40, which fails the "at most 35" guard in
	 * onSensorChanged, so the proximity handling stops for the rest of this screen's life.
	 */
	int proximityCount = 0;
	/**
	 * True only after the ignore menu action. It stops onDestroy from sending its own "Activity
	 * finished" hangup.
	 */
	private boolean callHandled = false;
	/**
	 * Request codes for startActivityForResult. onActivityResult dispatches on them: the splash
	 * result continues setup, and the pick results reopen their dialogs.
	 */
	public final int requestSplash = 100, requestConference = 200, requestTransfer = 300, requestForward = 400;
	Intent intentHolder = null;
	/**
	 * These indices match the usage positions described in countFunctionUsage.
	 */
	final int conferenceIndex = 0, transferIndex = 1, muteIndex = 2, holdIndex = 3, speakerIndex = 4, numpadIndex = 5, bluetoothIndex = 6, chatIndex = 7, videoIndex = 8;
	Thread recordingThread = null;
	Context context = this;
	/**
	 * 176x144 is also the fallback size that initializeVideo uses when no camera size can be
	 * chosen.
	 */
	private int videoResolutionWidth = 176, videoResolutionHeight = 144;
	VideoPreview cameraPreview = null;
	SurfaceHolder surfaceHolder = null;
	VideoView videoPlayerView = null;
	MediaController mediaController = null;
	private MediaRecorder mediaRecorder = null;
	boolean isRecording = false;
	TextView fpsText = null;
	int framesPerSecond = 0, bufferPercentage = 0, playbackPosition = 0;
	ArrayList viewList = new ArrayList<>();
	View currentView = null;
	LocationManager locationManager = null;
	Handler uiHandler = new DurationHandler(this, (byte) 0);
	LocalSocket lrecv = null;
	LocalServerSocket lss = null;
	/**
	 * Checked before startVideoPreview opens the socket pair, and by surfaceChanged before it
	 * initialises the recorder.
	 */
	boolean socketsOpen = false;
	/**
	 * cameraEnabled is flipped by taps on the preview in onClick, and it decides whether
	 * initializeVideo opens a camera at all.
	 */
	boolean previewMode = true, cameraEnabled = true;
	Camera camera = null;
	/**
	 * Both are overwritten in initializeVideo from the stack: videoResolutionCode from
	 * getCodecId() and videoCodecCode from getState(). videoResolutionCode then picks the target
	 * capture width.
	 */
	int videoResolutionCode = 0;
	int videoCodecCode = 126;

	static {
		// The contacts provider classes are loaded by name, so the class still loads on API levels
		// before 5 where they do not exist. Each constant is read as a static field with
		// getField().get(). Any failure is logged once, and the columns read after that point keep
		// their empty defaults.
		if (Build.VERSION.SDK_INT >= 5)try {
			Class c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			phoneNumberColumn = (String)c.getField("NUMBER").get(c);
			phoneContentUri = (Uri)c.getField("CONTENT_URI").get(c);
			phoneDisplayNameColumn = (String)c.getField("DISPLAY_NAME").get(c);
			phoneContactIdColumn = (String)c.getField("CONTACT_ID").get(c);
			
			c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");
			imDisplayNameColumn = (String)c.getField("DISPLAY_NAME").get(c);
			imContactIdColumn = (String)c.getField("CONTACT_ID").get(c);
			imDataColumn = (String)c.getField("DATA").get(c);
			
			c = Class.forName("android.provider.ContactsContract$Data");
			dataContentUri = (Uri)c.getField("CONTENT_URI").get(c);
			dataContactIdColumn = (String)c.getField("CONTACT_ID").get(c);	
			dataMimeTypeColumn = (String)c.getField("MIMETYPE").get(c);	
			
			c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Photo");
			photoColumn = (String)c.getField("PHOTO").get(c);	
			photoItemType = (String)c.getField("CONTENT_ITEM_TYPE").get(c);				
		}catch (Throwable t) {
			AppHelper.getInstance().log(3, "ERROR, call Throwable at contacts class loader: "+t.toString());
		}
	}
	
	/**
	 * Wires the twelve in-call numpad keys: find each view, let AppHelper set it up, set up the
	 * pad as a whole, then attach one listener per key. It must run after setContentView. If a key
	 * view is missing, the exception is logged and the keys after it get no listener.
	 * onActivityResult calls it before startCallActivity when the splash screen returns.
	 */
	public final void initializeNumpad(){
		try{
			key0Button = (ImageButton)findViewById(R.id.btn0);
			AppHelper.getInstance().setupNumpadKey(this, key0Button, 0);

			key1Button = (ImageButton)findViewById(R.id.btn1);
			AppHelper.getInstance().setupNumpadKey(this, key1Button, 0);

			key2Button = (ImageButton)findViewById(R.id.btn2);
			AppHelper.getInstance().setupNumpadKey(this, key2Button, 0);

			key3Button = (ImageButton)findViewById(R.id.btn3);
			AppHelper.getInstance().setupNumpadKey(this, key3Button, 0);

			key4Button = (ImageButton)findViewById(R.id.btn4);
			AppHelper.getInstance().setupNumpadKey(this, key4Button, 0);

			key5Button = (ImageButton)findViewById(R.id.btn5);
			AppHelper.getInstance().setupNumpadKey(this, key5Button, 0);

			key6Button = (ImageButton)findViewById(R.id.btn6);
			AppHelper.getInstance().setupNumpadKey(this, key6Button, 0);

			key7Button = (ImageButton)findViewById(R.id.btn7);
			AppHelper.getInstance().setupNumpadKey(this, key7Button, 0);

			key8Button = (ImageButton)findViewById(R.id.btn8);
			AppHelper.getInstance().setupNumpadKey(this, key8Button, 0);

			key9Button = (ImageButton)findViewById(R.id.btn9);
			AppHelper.getInstance().setupNumpadKey(this, key9Button, 0);

			keyStarButton = (ImageButton)findViewById(R.id.btnast);
			AppHelper.getInstance().setupNumpadKey(this, keyStarButton, 0);

			keyHashButton = (ImageButton)findViewById(R.id.btndiez);
			AppHelper.getInstance().setupNumpadKey(this, keyHashButton, 0);
			
			AppHelper.getInstance().setupNumpad(this);
			
			key0Button.setOnClickListener(new DialKey0Listener(this));
			key1Button.setOnClickListener(new DialKey1Listener(this));
			key2Button.setOnClickListener(new DialKey2Listener(this));
			key3Button.setOnClickListener(new DialKey3Listener(this));
			key4Button.setOnClickListener(new DialKey4Listener(this));
			key5Button.setOnClickListener(new DialKey5Listener(this));
			key6Button.setOnClickListener(new DialKey6Listener(this));
			key7Button.setOnClickListener(new DialKey7Listener(this));
			key8Button.setOnClickListener(new DialKey8Listener(this));
			key9Button.setOnClickListener(new DialKey9Listener(this));
			keyStarButton.setOnClickListener(new DialKeyStarListener(this));
			keyHashButton.setOnClickListener(new DialKeyHashListener(this));
		}catch (Throwable t) {
			AppHelper.getInstance().logException(3, "call InitializeNumpad", t);
		}		
	}

	/**
	 * Bumps one usage counter in the "callfunctionsbtnusage" setting, a comma list of nine
	 * integers indexed as in the comment below, seeded by its default (AppHelper.DEFAULTS). A null
	 * or empty setting makes this a no-op. A non-numeric element throws at
	 * step 4, and a list shorter than nine throws at step 5 or 6. Both are only logged, and the
	 * setting stays unchanged.
	 */
	private static void countFunctionUsage(int targetIndex) {
		// functions: 0: conference, 1: transfer/forward, 2: mute, 3: hold, 4: speaker, 5: numpad, 6: bluetooth, 7: chat, 8: video
		String count = "";
		// step records how far the method got, so the logged exception shows which stage failed.
		int step = 0;
		try{
			count = AppHelper.getInstance().getSetting("callfunctionsbtnusage");
			step=1;
			if(count == null) return;
			if(count.length() <= 0) return;

			step=2;
			String[] elements = count.split(",");
			step=3;
			int[] elementsInt = new int[elements.length];
			boolean halving = false;
			
			step=4;
			for(int i = 0; i<elements.length; i++){
				elementsInt[i] = Integer.parseInt(elements[i]);
	
				// If any stored counter is above 20 or below -20, all nine are halved after the
				// increment. This keeps the counts small while keeping their order. Example:
				// "1,21,3,…" with target 0 becomes 2,21,3, then 1,10,1 after integer halving.
				if(elementsInt[i] > 20 || elementsInt[i] < -20){
					halving = true;
				}
			}

			step=5;
			// A targetIndex outside 0..8 increments nothing, but the halving and the write-back
			// still happen.
			switch (targetIndex){
				case 0:
					elementsInt[0] += 1;
					break;
				case 1:
					elementsInt[1] += 1;
					break;
				case 2:
					elementsInt[2] += 1;
					break;
				case 3:
					elementsInt[3] += 1;
					break;
				case 4:
					elementsInt[4] += 1;
					break;
				case 5:
					elementsInt[5] += 1;
					break;
				case 6:
					elementsInt[6] += 1;
					break;
				case 7:
					elementsInt[7] += 1;
					break;
				case 8:
					elementsInt[8] += 1;
					break;
				default:
					break;
			}

			if(halving){
				for(int i = 0; i<elementsInt.length; i++){
					elementsInt[i] /= 2;
				}
			}

			step=6;
			// Only the first nine values are written back. Any extra elements in the stored list
			// are dropped from the setting.
			String newCount = elementsInt[0]+","+elementsInt[1]+","+elementsInt[2]+","+elementsInt[3]+","+elementsInt[4]+","+elementsInt[5]+","+elementsInt[6]+","+elementsInt[7]+","+elementsInt[8];

			step=7;
			AppHelper.getInstance().setSetting("callfunctionsbtnusage", newCount);			
		}catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call CFUsageClickCount ("+Integer.toString(step)+") ", t);		
		}
	}
	
	/**
	 * Opens the chat screen addressed to the given party with an empty message, then records a
	 * chat use at index 7. A failure is only logged.
	 */
	public final void startChat(String tofrom, String tofromName) {
		try{
			AppHelper.getInstance().log(4, "EVENT, call starting Chat activity");
			Intent intent = new Intent(this, Chat.class);
			intent.putExtra("action","chat");
			intent.putExtra("tofrom",tofrom);
			intent.putExtra("tofromname",tofromName);
			intent.putExtra("message", "");
			startActivity(intent);
			countFunctionUsage(7);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call StartChat", t);
		}
	}

	/**
	 * Chooses which call-function buttons become visible. It reads the usage counts, replaces the
	 * last (video) count with getVideoUsage, sorts the function names by count with the highest
	 * first, and shows the first callFunctionsCount of them. It only ever sets VISIBLE, so the
	 * visibility of functions it does not pick is left as the layout and earlier code set it.
	 */
	private void applyCallFunctions(){
		String count ="";
		try{
			count = AppHelper.getInstance().getSetting("callfunctionsbtnusage");
			if(count == null || count.length() <= 0) return;

			// Keeps the text up to and including the last comma, which drops the stored ninth
			// counter. Example: "3,1,0,5,2,0,0,1,4" with a video usage of 7 becomes
			// "3,1,0,5,2,0,0,1,7".
			String newCount = count.substring(0, count.lastIndexOf(",")+1);
			newCount += AppHelper.getInstance().getVideoUsage((Context) this);
			
			String[] elements = newCount.split(",");

			String [] order = {"conference","transfer","mute","hold","speaker","numpad", "bluetooth", "chat", "video"};
					
			// sort the functions by usage count, most used first
			for(int i = 0; i < elements.length; i++){
				for(int j = i + 1; j < elements.length; j++){
					// When a value fails to parse, the rest of that pair's parsing is skipped, and
					// any side not yet parsed counts as 0 for this comparison.
					int i1 = 0, i2 = 0;

					try{
						i1 = Integer.parseInt(elements[i].trim());
						i2 = Integer.parseInt(elements[j].trim());
					}catch (Throwable t) {
						AppHelper.getInstance().logException(2, "call CallfunctionUsage parseint", t);		
					}

					// The name array is swapped together with the counts, so each name stays
					// paired with its count through the exchange sort.
					if(i1 < i2){
						String temp = elements[i];
						elements[i] = elements[j];
						elements[j] = temp;

						temp = order[i];
						order[i] = order[j];
						order[j] = temp;
					}
				}
			}

			// The slot count is worked out once and cached in PhoneService from the physical
			// screen width: under 50 mm gives 5, 50–59 gives 6, 60–69 gives 7, 70–79 gives 8, and
			// wider screens get every function. Example: a 62 mm screen shows 7 buttons. The count
			// is then capped at the number of elements.
			if(PhoneService.callFunctionsCount == 0){
				if(PhoneService.screenWidthMm == 0){
					PhoneService.screenWidthMm = getScreenWidthMm(); 
				}
				if(PhoneService.screenWidthMm < 50){ // smallest 5 items
					PhoneService.callFunctionsCount = 5;
				}else if (PhoneService.screenWidthMm>= 50 && PhoneService.screenWidthMm < 60 ){ // smaller 6 items
					PhoneService.callFunctionsCount = 6;
				}else if (PhoneService.screenWidthMm>= 60 && PhoneService.screenWidthMm < 70 ){ // small 7 items
					PhoneService.callFunctionsCount = 7;
				}else if (PhoneService.screenWidthMm>= 70 && PhoneService.screenWidthMm < 80 ){ // big 8 items
					PhoneService.callFunctionsCount = 8;
				}else{ // largest - include all items
					PhoneService.callFunctionsCount = elements.length;
				}

				if(PhoneService.callFunctionsCount > elements.length){
					PhoneService.callFunctionsCount = elements.length;
				}
			}

			// When tJ is below 6, the sorted list is replaced by three fixed functions and exactly
			// three slots, whatever the usage counts.
			if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ < 6){
				order = new String []{"mute","numpad","chat"};
				PhoneService.callFunctionsCount = 3;
			}

			// Conference, transfer and chat stay hidden when brandId is 34. Chat also needs
			// messagingEnabled above 0, and video needs getVideoUsage above -12.
			for(int i = 0; i < PhoneService.callFunctionsCount; i++){
				if(order[i].equals("conference")){
					if(com.lanmelio.mizudroid.sipstack.SipSettings.brandId != 34)conferenceButton.setVisibility(View.VISIBLE);
				}else if(order[i].equals("transfer")){
					if(com.lanmelio.mizudroid.sipstack.SipSettings.brandId != 34)transferButton.setVisibility(View.VISIBLE);
				}else if(order[i].equals("mute")){
					muteLayout.setVisibility(View.VISIBLE); 
				}else if(order[i].equals("hold")){
					holdLayout.setVisibility(View.VISIBLE);
				}else if(order[i].equals("speaker")){
					speakerLayout.setVisibility(View.VISIBLE);
				}else if(order[i].equals("numpad")){
					numpadButton.setVisibility(View.VISIBLE);
				}else if(order[i].equals("bluetooth")){
					bluetoothLayout.setVisibility(View.VISIBLE);
				}else if(order[i].equals("chat") && com.lanmelio.mizudroid.sipstack.SipSettings.messagingEnabled > 0){
					if(com.lanmelio.mizudroid.sipstack.SipSettings.brandId != 34)chatButton.setVisibility(View.VISIBLE);
				}else if(order[i].equals("video")){
					if(AppHelper.getInstance().getVideoUsage((Context) this) > -12){
						videoButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call CallfunctionUsage", t);
		}
	}

	/**
	 * Loads the call details, binds every view and click listener, then branches on callType to
	 * dial out or to show the incoming controls. Missing extras fall back to the values last
	 * published on PhoneService, so an intent without extras reuses the current call. Any
	 * exception is logged with the step value reached, which shows which block failed.
	 */
	public final void startCallActivity() {
		int step = 0;

		try{
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				callNumber = extras.getString("number");
				callType = extras.getString("type");
				callId = extras.getString("id");
				callerName = extras.getString("name");
				initiatedFrom = extras.getString("kcinitiatedfrom");
				moreNumbers = extras.getString("morenumbers");
				isVideoCall = extras.getString("isvideocall");
			}

			step = 2;
			// Only non-empty values are published to PhoneService, so an intent without these
			// extras does not wipe the service's current call details.
			if(callType != null && callType.length() > 0)
				PhoneService.callType = callType; 
			if(callNumber != null && callNumber.length() > 0)
				PhoneService.callNumber = callNumber; 

			step = 3;
			this.acceptButton = (ImageButton) findViewById(R.id.accept);
			this.rejectButton = (ImageButton) findViewById(R.id.reject);
			this.muteLayout = (LinearLayout) findViewById(R.id.mute);
			this.holdLayout = (LinearLayout) findViewById(R.id.hold);
			this.speakerLayout = (LinearLayout) findViewById(R.id.speaker);
			this.bluetoothLayout = (LinearLayout) findViewById(R.id.bluetooth);

			this.mutePressedLayout = (LinearLayout) findViewById(R.id.mute_pressed);
			this.holdPressedLayout = (LinearLayout) findViewById(R.id.hold_pressed);
			this.speakerPressedLayout = (LinearLayout) findViewById(R.id.speaker_pressed);
			this.bluetoothPressedLayout = (LinearLayout) findViewById(R.id.bluetooth_pressed);

			this.transferButton = (ImageButton) findViewById(R.id.transfer);
			this.conferenceButton = (ImageButton) findViewById(R.id.conference);
			this.numpadButton = (ImageButton) findViewById(R.id.numpad);
			this.videoButton = (ImageButton) findViewById(R.id.video);
			this.chatButton = (ImageButton) findViewById(R.id.chat);

			this.hangupButton = (ImageButton) findViewById(R.id.hangup);
			this.hangupVideoButton = (ImageButton) findViewById(R.id.hangup_video);
			this.contactImage = (ImageView) findViewById(R.id.contact_image);

			this.videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
			
			this.hangupRow = (TableRow) findViewById(R.id.hangup_layout);
			this.incomingRow = (TableRow) findViewById(R.id.incoming_layout);
			this.callFunctionsRow = (TableRow) findViewById(R.id.call_functions_layout);
			AppHelper.getInstance().setupLongClick((Context)this, (View) callFunctionsRow, 2);
			this.incomingVideoRow = (TableRow) findViewById(R.id.incoming_video_layout);
			this.acceptVideoCheckBox = (CheckBox) findViewById(R.id.accept_video);			
			this.contactDetailsLayout = (LinearLayout) findViewById(R.id.contact_details);
			this.otherPartyNumberText = (TextView) findViewById(R.id.otherparty_number);
			this.otherPartyNameText = (TextView) findViewById(R.id.otherparty_name);
			this.otherPartyContactNameText = (TextView) findViewById(R.id.otherparty_name_fromcontacts);

			this.dtmfDisplayText = (TextView) findViewById(R.id.dtmfdisplay);

			// Turns bitmap backgrounds of these bars into tiled backgrounds instead of stretched
			// ones.
			fixBackgroundRepeat(findViewById(R.id.hangup_layout));
			fixBackgroundRepeat(findViewById(R.id.call_functions_layout));
			fixBackgroundRepeat(findViewById(R.id.accept_layout));
			fixBackgroundRepeat(findViewById(R.id.reject_layout));
			fixBackgroundRepeat(findViewById(R.id.numpad_call));
			
			encryptIcon=(ImageView)findViewById(R.id.encrypt_icon_call);
			encryptProbablyIcon=(ImageView)findViewById(R.id.encrypt_icon_call_probably);
			
			// When tR is set and brandId is 18, transfer and conference are hidden before the
			// function buttons are chosen.
			if(com.lanmelio.mizudroid.sipstack.SipSettings.tR && com.lanmelio.mizudroid.sipstack.SipSettings.brandId == 18){
				transferButton.setVisibility(View.GONE);
				conferenceButton.setVisibility(View.GONE);
			}

			// The proximity sensor is used only when cK is 1 and keepdeviceawakeincall is below 4;
			// at 4 or more, onCreate keeps the screen on instead. The threshold is decided again
			// in the second try, so it is set even when the registration block threw.
			if(com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().cK == 1 && com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().keepdeviceawakeincall < 4){
				AppHelper.prepareProximitySensor();
			    try{
				    sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
					if(sensorManager != null){
					    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
						if(proximitySensor != null){
							sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
							if(proximitySensor.getMaximumRange() > 4f){
								proximityThreshold = 4f;
							}else{
								proximityThreshold = 1f;
							}
						}
					}
			    }catch (Throwable t) {
					AppHelper.getInstance().logException(4, "call create mProximity"+Integer.toString(3), t);
			    	proximityThreshold = 1f;
			    }
				try{
					if(proximitySensor != null && proximitySensor.getMaximumRange() > 4f){
						proximityThreshold = 4f;
					}else{
						proximityThreshold = 1f;						
					}
					if(Build.PRODUCT.equalsIgnoreCase("SPH-M900")){
						proximityWorkaround=true;
					}
				}catch (Throwable t) {
					AppHelper.getInstance().logException(4, "call create mProximity"+Integer.toString(3), t);
				    proximityThreshold = 1f;
				}				
			}

			AppHelper.getInstance().logMessage("EVENT, call created", 5);
			// Marks the call screen as shown. onPause and onStop clear this flag, and onResume and
			// onRestart set it again.
			PhoneService.callVisible = true;
			callHandled = false;

			this.hangupButton.setImageResource(R.drawable.btn_hangup_txt);

			// Clears the pressed highlights, so a reused screen does not show mute, hold, speaker
			// or bluetooth as active from a previous call.
			this.mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

			this.contactImage.setImageResource(R.drawable.default_contact_img);
			
			step = 1;
			hangupButton.setOnClickListener(new HangupClickListener(this));
			hangupVideoButton.setOnClickListener(new HangupVideoClickListener(this));
			step = 2;
			acceptButton.setOnClickListener(new AcceptClickListener(this));
			step = 4;
			rejectButton.setOnClickListener(new RejectClickListener(this));
			step = 5;
			muteLayout.setOnClickListener(new MuteClickListener(this));
			step = 6;
			holdLayout.setOnClickListener(new HoldClickListener(this));
			step = 7;
			speakerLayout.setOnClickListener(new SpeakerClickListener(this));
			step = 8;
			conferenceButton.setOnClickListener(new ConferenceClickListener(this));
			step = 9;
			transferButton.setOnClickListener(new TransferClickListener(this));	

			step = 10;
			TableLayout ntl = (TableLayout)findViewById(R.id.numpad_call);
    		AppHelper.getInstance().setupLongClick((Context)this, (View) ntl, 1);
			numpadButton.setOnClickListener(new NumpadClickListener(this));

			step = 15;
			bluetoothLayout.setOnClickListener(new BluetoothClickListener(this));
			videoButton.setOnClickListener(new AddStopVideoClickListener(this));
			chatButton.setOnClickListener(new ChatClickListener(this));
			acceptVideoCheckBox.setOnClickListener(new AcceptVideoCheckListener(this));

			step=21;
			// An empty type or number falls back to what PhoneService last held. callType must be
			// non-null by the time of the equals check below, otherwise the exception is logged
			// and nothing after it runs.
			if(callType == null || callType.length() <= 0)	callType = PhoneService.callType;
			if(callNumber == null || callNumber.length() <= 0) callNumber = PhoneService.callNumber;

			step=22;
			dialedNumber = callNumber;
			// For brandId 25, a one- or two-digit number that was not started from speed dial is
			// used as an index into AppHelper.speedDialList, and element 1 of that entry replaces
			// callNumber. Example: "3" with at least four entries dials entry 3's stored number.
			// An index out of range or an empty entry keeps the typed digits.
			if(com.lanmelio.mizudroid.sipstack.SipSettings.brandId == 25){
				if(initiatedFrom == null || initiatedFrom.equals("speeddial") == false){
					if(callNumber.length() <= 2 && AppHelper.isNumeric(callNumber)){
						int index = Integer.parseInt(callNumber.trim());
						if(index >= 0 && index < AppHelper.speedDialList.size()){
							String fullNumber = (String) ((List) AppHelper.speedDialList.get(index)).get(1);
							if(fullNumber != null && fullNumber.length() > 0){
								callNumber = fullNumber;
							}
						}
					}
				}
			}
			
			step=23;
			// Outgoing: show the hangup and function rows, hide the incoming rows, and pick the
			// function buttons before dialling.
			if(callType.equals("outgoing")){
				this.hangupRow.setVisibility(View.VISIBLE);
				this.incomingRow.setVisibility(View.GONE);
				this.callFunctionsRow.setVisibility(View.VISIBLE);
				this.incomingVideoRow.setVisibility(View.GONE);
				applyCallFunctions();

				// Skipped when onNewIntent triggered this run, so refreshing the screen for an
				// existing call does not dial again.
				if(newIntentPending == false){
					// For brandId 28, plus signs and spaces are removed from the number before
					// dialling, e.g. "+49 30 12" becomes "493012".
					if(com.lanmelio.mizudroid.sipstack.SipSettings.brandId == 28){
						callNumber = callNumber.replace("+", "").trim();
						callNumber = callNumber.replace(" ", "").trim();
					}
					
					if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
						// With extra numbers, the primary number is connected first and then each
						// comma-separated extra, normalised, each as its own voice connect.
						// register("") comes before every connect when voice recording is enabled.
						if(this.moreNumbers != null && this.moreNumbers.length() > 0){
							if(AppSettings.voiceRecordingEnabled)PhoneService.instance.sipStack.register("");
							Call.hangupCount = 0;
							PhoneService.instance.sipStack.connect(callNumber, 0);
							
							String[] mnl = this.moreNumbers.split(",");
							
							if(mnl != null && mnl.length > 0){
								for(int i = 0; i < mnl.length; i++){									
									mnl[i] = AppHelper.normalizeNumber(mnl[i]);
									if(AppSettings.voiceRecordingEnabled)PhoneService.instance.sipStack.register("");
									PhoneService.instance.sipStack.connect(mnl[i], 0);																
								}
							}
						}
						else{
							if(AppSettings.voiceRecordingEnabled)PhoneService.instance.sipStack.register("");
							Call.hangupCount = 0;
							// isVideoCall "true" connects with mode 1 and starts the camera
							// preview at once; anything else is a voice connect with mode 0.
							if(this.isVideoCall != null && this.isVideoCall.equals("true")){
								AppHelper.getInstance().log(5, "EVENT, video start video call");
								PhoneService.instance.sipStack.connect(callNumber, 1);
								startVideoPreview();
							}
							else{
								AppHelper.getInstance().log(5, "EVENT, start normal voice call");
								PhoneService.instance.sipStack.connect(callNumber, 0);
							}
						}
					}
				}
				newIntentPending = false;
				// Runs ActiveCallReportTask two seconds later through a handler on the current
				// thread's looper.
				new Handler().postDelayed(new ActiveCallReportTask(this), 2000);

			}else if(callType.equals("incomming")){
				// INVISIBLE rather than GONE keeps the space of the hangup row in the layout while
				// the incoming buttons are shown.
				this.hangupRow.setVisibility(View.INVISIBLE);
				this.incomingRow.setVisibility(View.VISIBLE);
				this.callFunctionsRow.setVisibility(View.GONE);
				
				// The video-accept row appears only when the stack reports a video offer. The
				// checkbox starts from the saved "video_accept_checkbox" setting, ticked only when
				// the setting is exactly "true".
				if(PhoneService.instance != null && PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.hasVideoOffer()){
					AppHelper.getInstance().log(5, "EVENT, video offer video ack choice");
					this.incomingVideoRow.setVisibility(View.VISIBLE);
					String vacc = AppHelper.getInstance().getSetting("video_accept_checkbox");
					if(vacc != null && vacc.equals("true")){
						acceptVideoCheckBox.setChecked(true);
					}
					else{
						acceptVideoCheckBox.setChecked(false);
					}
				}
				else{
					this.incomingVideoRow.setVisibility(View.GONE);
				}
			}else{
				AppHelper.getInstance().log(3, "EVENT, call finishing activity due to undefined call type(incoming/outgoing)");
				Call.this.finish();
			}

			// A new lookup task is started on every run and replaces the static reference. The
			// activity is passed both through the task's call field and as the execute argument.
			contactLookupTask = new ContactLookupTask();
			contactLookupTask.call= this;
			contactLookupTask.execute(this);
		}catch(Throwable t) {
			AppHelper.getInstance().logException(3, "call StartCallActivity "+Integer.toString(step), t);
		}
	}

	/**
	 * Builds "status seconds:percentage" with the second number padded to two digits. Example: (3,
	 * 7, "Call") shows "Call 3:07", and (3, 42, "Call") shows "Call 3:42".
	 */
	public final void displayDuration(int seconds, int percentage, String statusMsg) {
		String ms = "";

		try{
			if(percentage < 10){
				ms = statusMsg+" "+Integer.toString(seconds)+":0"+Integer.toString(percentage);
			}else{
				ms = statusMsg+" "+Integer.toString(seconds)+":"+Integer.toString(percentage);
			}

			this.timeText.setText(ms);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call DisplayDuration", t);
		}
	}

	/**
	 * Switches a bitmap background to repeat in both directions. Other drawable types and a null
	 * background are left unchanged, and a null view is logged through the catch.
	 */
	private static void fixBackgroundRepeat(View view) {
		try{
			Drawable bg = view.getBackground();
			if (bg != null) {
				if (bg instanceof BitmapDrawable) {
					BitmapDrawable bmp = (BitmapDrawable) bg;
					bmp.mutate(); // make sure that we aren't sharing state anymore
					bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
			}
		}catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call FixBackgroundRepeat", t);
		}
	}

	/**
	 * Sends the digits to the stack when one exists, and appends them to the on-screen DTMF line
	 * in any case. Text that is empty or only whitespace is replaced rather than appended to; e.g.
	 * "12" followed by "3" shows "123".
	 */
	public final void sendDtmf(String dtmfString) {
		try{
			AppHelper.getInstance().log(5, "EVENT, call SendDtmf: "+dtmfString);

			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				PhoneService.instance.sipStack.sendDtmf(dtmfString);
			}

			String dts = "";
			dts = dtmfDisplayText.getText().toString();

			if(dts == null || dts.trim().length() <= 0){
				dtmfDisplayText.setText(dtmfString);
			}else{
				dtmfDisplayText.setText(dts.trim()+dtmfString);
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call SendDtmf", t);
		}
	}

	/**
	 * Returns the contacts-provider id of the contact owning a number, or an empty string when
	 * there is no match or anything throws, including a null number. Three keys are built.
	 * lookupKey1 is the number without "+" and trimmed. lookupKey2 drops the first character when
	 * longer than 4, then a leading 0 when still longer than 4. number3 is lookupKey2 with dashes,
	 * spaces and brackets removed. Example: "0049301234" gives lookupKey2 "049301234", then
	 * "49301234".
	 */
	public static String getContactIdFromNumber(String number) {
		String name = "";

		Cursor c = null;
		Cursor c1 = null;
		boolean found = false;
		String lookupKey1 =	"";
		String lookupKey2 =	"";
		String number3 = "";

		try{
			lookupKey1 = number.replace("+", "");
			lookupKey1  = lookupKey1.trim();

			if(lookupKey1.length() > 4){
				lookupKey2 = lookupKey1.substring(1).trim();
			}else{
				lookupKey2 = lookupKey1;
			}

			if(lookupKey2.length() > 4 && lookupKey2.charAt(0) == '0'){
				lookupKey2 = lookupKey2.substring(1).trim();
			}

			number3 = lookupKey2.replace("-", "");
			number3 = number3.replace(" ", "");
			number3 = number3.replace("(", "");
			number3 = number3.replace(")", "");
			number3 = number3.trim();


			if(AppHelper.getSdkVersion() >= 5){


				// Suffix match on the phone number column against the three keys. When several
				// rows match, the first row's contact id is used.
				c = MyApplication.getInstance().getContentResolver().query(phoneContentUri, new String[]{phoneContactIdColumn}, phoneNumberColumn+" LIKE ? OR "+phoneNumberColumn+" LIKE ? OR "+phoneNumberColumn+" LIKE ?", new String[]{"%"+lookupKey1, "%"+lookupKey2, "%"+number3}, null);

				if (c != null && c.moveToFirst() == true) {
					name = c.getString(c.getColumnIndex(phoneContactIdColumn));
					if(name != null && name.length() > 0) found = true;
				}else{
					name = "";
				}

				if(c != null){
					try{
						c.close();
						c = null;
					}catch(Throwable ignore){}
				}

				if(found == false){
					// When no phone row matched, the data table's IM column is tried with the
					// three keys as given, without wildcards.
					c1 = MyApplication.getInstance().getContentResolver().query(dataContentUri, new String[]{imContactIdColumn}, imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ?", new String[]{lookupKey1, lookupKey2, number3}, null);
					if (c1 != null && c1.moveToFirst() == true) {
						name = c1.getString(c1.getColumnIndex(imContactIdColumn));
						if(name != null && name.length() > 0) found = true;
					}

					if(c1 != null){
						try{
							c1.close();
							c1 = null;
						}catch(Throwable ignore){}
					}
				}

			}else{
				// Before API 5 the legacy Contacts tables are searched instead, with a contains
				// match on lookupKey1 only, returning the person column.
				c = MyApplication.getInstance().getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[]{"person"}, Contacts.PhonesColumns.NUMBER+" LIKE ?", new String[]{"%"+lookupKey1+"%"}, null);
				if (c != null && c.moveToFirst() == true) {
					name = c.getString(c.getColumnIndex("person"));
					if(name != null && name.length() > 0) found = true;

				}else{
					name = "";
				}

				if(c != null){
					try{
						c.close();
						c = null;
					}catch(Throwable ignore){}
				}

				if(found == false){
					c1 = MyApplication.getInstance().getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, new String[]{"person"}, Contacts.ContactMethodsColumns.DATA+" LIKE ?", new String[]{"%"+lookupKey1+"%"}, null);

					if (c1 != null && c1.moveToFirst() == true) {
						name = c1.getString(c1.getColumnIndex("person"));
						if(name != null && name.length() > 0) found = true;
					}
					if(c1 != null){
						try{
							c1.close();
							c1 = null;
						}catch(Throwable ignore){}
					}
				}
			}


			// Any result other than a found, non-empty value becomes an empty string.
			if(found == true && name != null && name.length() > 0){

			}else{
				name = "";
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call GetContactIdFromNumber", t);
		}finally {
			// Closes any cursor left open when an exception skipped the normal close above.
			if(c != null){
				try{
					c.close();
				}catch(Throwable ignore){}
			}
			if(c1 != null){
				try{
					c1.close();
				}catch(Throwable ignore){}
			}
		}

		return name;
	}

	/**
	 * Returns a display name for a number, using the same three lookup keys as
	 * getContactIdFromNumber. Here the IM query also uses suffix wildcards, while the pre-API-5
	 * path compares exactly, with and without a leading "+". When nothing is found and
	 * returnPassedNumberIfNoName is true, lookupKey1 is returned, e.g. "+4930 " gives "4930". If
	 * an exception escapes first, the result stays empty whatever the flag.
	 */
	public static String getContactNameFromNumber(String number, boolean returnPassedNumberIfNoName) {
		String name = "";

		Cursor c = null;
		Cursor c1 = null;
		boolean found = false;
		String lookupKey1 =	"";
		String lookupKey2 =	"";
		String number3 = "";

		try{
			lookupKey1 = number.replace("+", "");
			lookupKey1  = lookupKey1.trim();

			if(lookupKey1.length() > 4){
				lookupKey2 = lookupKey1.substring(1).trim();
			}else{
				lookupKey2 = lookupKey1;
			}

			if(lookupKey2.length() > 4 && lookupKey2.charAt(0) == '0'){
				lookupKey2 = lookupKey2.substring(1).trim();
			}

			number3 = lookupKey2.replace("-", "");
			number3 = number3.replace(" ", "");
			number3 = number3.replace("(", "");
			number3 = number3.replace(")", "");
			number3 = number3.trim();


			if(AppHelper.getSdkVersion() >= 5){


				c = MyApplication.getInstance().getContentResolver().query(phoneContentUri, new String[]{phoneDisplayNameColumn}, phoneNumberColumn+" LIKE ? OR "+phoneNumberColumn+" LIKE ? OR "+phoneNumberColumn+" LIKE ?", new String[]{"%"+lookupKey1, "%"+lookupKey2, "%"+number3}, null);

				if (c != null && c.moveToFirst() == true) {
					name = c.getString(c.getColumnIndex(phoneDisplayNameColumn));
					if(name != null && name.length() > 0) found = true;
				}

				if(c != null){
					try{
						c.close();
						c = null;
					}catch(Throwable ignore){}
				}

				if(found == false){
					c1 = MyApplication.getInstance().getContentResolver().query(dataContentUri, new String[]{imDisplayNameColumn}, imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ? OR "+imDataColumn+" LIKE ?", new String[]{"%"+lookupKey1, "%"+lookupKey2, "%"+number3}, null);
					if (c1 != null && c1.moveToFirst() == true) {
						name = c1.getString(c1.getColumnIndex(imDisplayNameColumn));
						if(name != null && name.length() > 0) found = true;
					}

					if(c1 != null){
						try{
							c1.close();
							c1 = null;
						}catch(Throwable ignore){}
					}
				}

			}else{
				c = MyApplication.getInstance().getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[]{Contacts.PeopleColumns.DISPLAY_NAME},
						Contacts.PhonesColumns.NUMBER+" = ? OR "+Contacts.PhonesColumns.NUMBER+" = ?", new String[]{lookupKey1, "+"+lookupKey1}, null);
				if (c != null && c.moveToFirst() == true) {
					name = c.getString(c.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME));
					if(name != null && name.length() > 0) found = true;

				}

				if(c != null){
					try{
						c.close();
						c = null;
					}catch(Throwable ignore){}
				}

				if(found == false){
					c1 = MyApplication.getInstance().getContentResolver().query(Contacts.ContactMethods.CONTENT_URI, new String[]{Contacts.PeopleColumns.DISPLAY_NAME}, Contacts.ContactMethodsColumns.DATA+" = ?", new String[]{lookupKey1}, null);

					if (c1 != null && c1.moveToFirst() == true) {
						name = c1.getString(c1.getColumnIndex(Contacts.PeopleColumns.DISPLAY_NAME));
						if(name != null && name.length() > 0) found = true;
					}
					if(c1 != null){
						try{
							c1.close();
							c1 = null;
						}catch(Throwable ignore){}
					}
				}
			}


			if(found == true && name != null && name.length() > 0){

			}else{
				if(returnPassedNumberIfNoName){
					name = lookupKey1;
				}
				else{
					name = "";					
				}
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call GetContactNameFromNumber", t);
		}finally {
			if(c != null){
				try{
					c.close();
				}catch(Throwable ignore){}
			}
			if(c1 != null){
				try{
					c1.close();
				}catch(Throwable ignore){}
			}
		}

		return name;
	}

	/**
	 * Shows a translated status line, sets its colour and updates the encryption icons. A null
	 * text or type, or a missing status view, changes nothing. The registered/authenticated early
	 * return also skips the icon update.
	 */
	public final void displayStatus(String text, String type) {
		try{
			if (this.statusText == null || text == null || type == null)
				return;
			
			//if text contains registered or authenticated then don't overwrite status
			if(text.toLowerCase().indexOf("registered") >= 0 || text.toLowerCase().indexOf("authenticated") >= 0)
				return;

			// The suffix is added before translation, so for general texts the whole string,
			// suffix included, is passed to translate().
			if(statusSuffix != null && statusSuffix.length() > 0){
				if(type.equals("STATUS") || type.equals("EVENT")){
					text += statusSuffix;
				}
			}
			
			String displayText;
			// For duration and credit texts only the fixed English prefix is replaced by its
			// translation, so the changing number stays as it is; e.g. "Call duration: 1:05" keeps
			// "1:05".
			if(text.toLowerCase().indexOf("call duration:") >= 0){
				displayText = text.replace("Call duration: ", com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().translate("Call duration: "));
			}
			else if(text.toLowerCase().indexOf("registered. credit:") >= 0){
				displayText = text.replace("Registered. Credit: ", com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().translate("Registered. Credit: "));
			}
			else{
				displayText = com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().translate(text);
			}
			
			statusText.setText(displayText);
			
			// Colours are checked in order. Call-state words use the configurable status colour,
			// "success" is green, STATUS and EVENT are white (light grey on a white header),
			// WARNING is amber, and errors are red. Any other type keeps the previous colour.
			if(text.equals("Registered") || text.equals("Registered.") || text.equals("InProgress") || text.equals("Ringing") || text.equals("InCall")
					|| text.equals("Speaking") || text.equals("MidCall") || text.indexOf("Speaking") >= 0 || text.equals("Chat") || text.indexOf("Registered") >= 0){		
				statusText.setTextColor(Color.parseColor(AppHelper.getInstance().getStatusTextColor((Context) this)));
			}else if(text.toLowerCase().indexOf("success") >= 0){
				statusText.setTextColor(Color.parseColor("#4EC200"));
			}else if(type.equals("STATUS") || type.equals("EVENT")){
				if(headerColor == Color.WHITE) statusText.setTextColor(Color.parseColor("#CCCCCC"));
				else statusText.setTextColor(Color.parseColor("#FFFFFF"));
			}else if(type.equals("WARNING")){
				statusText.setTextColor(Color.parseColor("#D28F00"));
			}else if(type.equals("ERROR") || text.indexOf("Register Failed") >= 0 || text.indexOf("Not registered") >= 0){
				statusText.setTextColor(Color.parseColor("#FF0000"));
			}
			
			// PhoneService.encryptionLevel picks the icon: 0 or below shows none, 1 shows the
			// "probably encrypted" icon, and above 1 shows the full icon.
			if(encryptIcon!=null && encryptProbablyIcon!=null){
				if(PhoneService.encryptionLevel<=0){
					encryptIcon.setVisibility(View.GONE);
					encryptProbablyIcon.setVisibility(View.GONE);
				}
				else if(PhoneService.encryptionLevel==1){
					encryptIcon.setVisibility(View.GONE);
					encryptProbablyIcon.setVisibility(View.VISIBLE);
				}
				else if(PhoneService.encryptionLevel>1){
					encryptProbablyIcon.setVisibility(View.GONE);
					encryptIcon.setVisibility(View.VISIBLE);
				}				
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call DisplayStatus", t);
		}
	}

	/**
	 * Answers an incoming call. It marks it answered, switches to the in-call layout and picks the
	 * function buttons. If the stack reports a video offer, it sets level 2 and starts the preview
	 * when the checkbox is ticked, otherwise level 0. The accept is sent last.
	 */
	public final void acceptCall() {
		try{
			PhoneService.incomingAnswered = true;
			
			this.hangupRow.setVisibility(View.VISIBLE);
			this.incomingRow.setVisibility(View.GONE);
			this.callFunctionsRow.setVisibility(View.VISIBLE);
			this.incomingVideoRow.setVisibility(View.GONE);
			applyCallFunctions();

			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				if(PhoneService.instance.sipStack.hasVideoOffer()){
					AppHelper.getInstance().log(5, "EVENT, video set to accept");
					if(this.acceptVideoCheckBox.isChecked()){
						PhoneService.instance.sipStack.setLevel(2);						
						isVideoCall = "true"; // the screen of a video call: preview and player
						startVideoPreview();
					}
					else{
						PhoneService.instance.sipStack.setLevel(0);											
					}
				}

				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				if(sipApi.stack != null){
					sipApi.stack.accept(-2);
				}
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call AcceptCall", t);
		}
	}

	/**
	 * Rejects the ringing call and sets hangupCount to 1, so the next hangup press or back key
	 * closes the screen rather than sending another first hangup.
	 */
	public final void rejectCall() {
		try{
			this.hangupRow.setVisibility(View.VISIBLE);
			this.incomingRow.setVisibility(View.GONE);
			this.callFunctionsRow.setVisibility(View.INVISIBLE);
			this.incomingVideoRow.setVisibility(View.GONE);
			PhoneService.incomingAnswered = true;

			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				if(sipApi.stack != null){
					sipApi.stack.rejectCall(-2);
				}
			}

			Call.hangupCount = 1;
		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call RejectCall", t);
		}
	}

	/**
	 * Only finishes the activity. onDestroy then sends a hangup unless the call was ignored.
	 */
	public final void closeCall() {
		try{
			AppHelper.getInstance().log(3, "EVENT, call CloseCall finishing activity");
			Call.this.finish();
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call CloseCall", t);
		}
	}

	/**
	 * Sends the first hangup or, when a hangup already happened, closes the screen. The first
	 * press clears the pressed highlights and the call flags, hides the function row, detaches the
	 * proximity listener, hangs up through the stack and stops video.
	 */
	public final void hangupCall() {

		try{
			AppHelper.getInstance().log(5, "EVENT, HangupCall");

			// hangupTime is set 100 ms past now(), so PhoneService sees the hangup as slightly
			// later than this moment.
			PhoneService.hangupTime = com.lanmelio.mizudroid.sipstack.SipSettings.now()+100L;

			this.mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			this.bluetoothPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

			PhoneService.callActive = false;
			PhoneService.callSpeaking = false;

			Call.hangupCount += 1;

			// Example: after a fresh outgoing connect the count is 0. The first press makes it 1
			// and hangs up; the next press makes it 2 and goes to hangupSecondTime.
			if(Call.hangupCount < 2){
				if(this.callFunctionsRow.getVisibility() == View.VISIBLE) this.callFunctionsRow.setVisibility(View.INVISIBLE);
				
				try{
					if(this.sensorManager != null){
						// Nulling sensorManager after unregistering keeps onDestroy from
						// unregistering a second time.
						if(Call.instance != null){
							this.sensorManager.unregisterListener(Call.instance);
							this.sensorManager = null;
						}
					}
				}catch(Throwable ignored){}

				if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
					PhoneService.instance.sipStack.hangup("User Hung Up");					
				}
				
				if(Call.videoActive){
					stopVideoRecording();
				}
			}else{
				hangupSecondTime();
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call HangupCall", t);
		}
	}

	/**
	 * Puts the screen into its ended state: hangup row shown, other rows hidden, video stopped.
	 * hangupCount becomes 1, so one hangup press or the back key closes the screen.
	 */
	public final void onCallerHangup() {
		int step = 0;

		try{
			this.hangupRow.setVisibility(View.VISIBLE);
			step = 1;
			this.incomingRow.setVisibility(View.GONE);
			step = 2;
			this.callFunctionsRow.setVisibility(View.INVISIBLE);
			step = 3;
			this.incomingVideoRow.setVisibility(View.GONE);
			step = 4;
			if(Call.videoActive){
				stopVideoRecording();
			}
			step = 5;
			Call.hangupCount = 1;
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call OnCallerHangup ("+Integer.toString(step)+")", t);
		}
	}

	/**
	 * The numpad and the contact details share the same space: showing one hides the other.
	 * Opening the pad clears the DTMF line. Both opening and closing count as a numpad use.
	 */
	public final void toggleNumpad() {
		try{
			AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.send_dtmf), 1);
			TableLayout ntl = (TableLayout)findViewById(R.id.numpad_call);

			if(ntl.getVisibility() ==  View.GONE){
				this.contactDetailsLayout.setVisibility(View.GONE);
				ntl.setVisibility(View.VISIBLE);
				this.dtmfDisplayText.setText("");
			}else{
				this.contactDetailsLayout.setVisibility(View.VISIBLE);
				ntl.setVisibility(View.GONE);
			}
			countFunctionUsage(5);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call ShowHideNumpad", t);
		}
	}

	/**
	 * Builds and shows the conference dialog. The number field is prefilled from
	 * "last_conference_number" when that is longer than one character after trimming, but a
	 * non-empty defaultText, such as a number returned by a contact pick, takes its place. The
	 * interconnect button appears only with at least two connected calls. The listeners that need
	 * the dialog are attached once it has been created and shown.
	 */
	public final void showConferenceDialog(String defaultText) {
		try{
			AppHelper.getInstance().logMessage("EVENT, " +getResources().getString(R.string.initiate_conference), 1);
			String title = getResources().getString(R.string.conference_title);

			AlertDialog.Builder adialog = new AlertDialog.Builder(this);
			adialog.setCancelable(true); 
			LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogview = li.inflate(R.layout.adialog_conference,(ViewGroup) findViewById(R.id.root_layout));

			final EditText conferenceNumberText = (EditText)dialogview.findViewById(R.id.number_conference);
			Button interconnectBtn = (Button)dialogview.findViewById(R.id.interconnect_conference);
			ImageButton pick = (ImageButton)dialogview.findViewById(R.id.conference_pick_contact);
			
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				if(PhoneService.instance.sipStack.getConnectedCallCount() >= 2)interconnectBtn.setVisibility(View.VISIBLE);
			}
			
			adialog.setView(dialogview);

			
			String str = AppHelper.getInstance().getSetting("last_conference_number");
			if(str != null && str.trim().length() > 1){
				conferenceNumberText.setText(str.trim());
			}
			if(defaultText != null && defaultText.length() > 0 ){
				conferenceNumberText.setText(defaultText); 
			}

			adialog.setPositiveButton(getResources().getString(R.string.btn_ok), new ConferenceOkListener(this, conferenceNumberText));
			adialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new ConferenceCancelListener(this));

			final AlertDialog ad = adialog.create();

			ad.setTitle(title);
			ad.setIcon(R.drawable.dropdown);
			ad.show();


			interconnectBtn.setOnClickListener(new ConferenceInterconnectListener(this, ad));
			conferenceNumberText.setOnFocusChangeListener(new ConferenceFocusListener(this, conferenceNumberText, ad));
			pick.setOnClickListener(new ConferencePickContactListener(this, ad));

			countFunctionUsage(0);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call Conference", t);
		}
	}

	/**
	 * Uses the long toast duration. A failure is only logged.
	 */
	public final void showToast(String text) {
		try {
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.show();
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call ShowToast", t);
		}
	}

	/**
	 * Asks the stack to change mute, passing the current micEnabled value. micEnabled flips only
	 * when setMuteEx returns true, so a refused request leaves both the flag and the highlight as
	 * they were. The highlight is on while muted, and the use is counted whether or not the stack
	 * accepted.
	 */
	public final void toggleMute() {

		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				boolean micEnabled = PhoneService.instance.micEnabled;
				if(sipApi.stack == null ? false : sipApi.stack.setMuteEx(-1, micEnabled, 4)) PhoneService.instance.micEnabled = !PhoneService.instance.micEnabled; 

				if (PhoneService.instance.micEnabled) {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.unmuted), 1);

					this.mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

				} else {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.muted), 1);

					this.mutePressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}
				countFunctionUsage(2);
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call Mute", t);
		}
	}

	/**
	 * Works like toggleMute. notOnHold flips only when hold returns true, and the highlight is on
	 * while the call is held.
	 */
	public final void toggleHold() {
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				boolean holdReleased = PhoneService.instance.notOnHold;
				if(sipApi.stack == null ? false : sipApi.stack.hold(-1, holdReleased)) PhoneService.instance.notOnHold = !PhoneService.instance.notOnHold;

				if (PhoneService.instance.notOnHold) {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.hold_released), 1);

					this.holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				} else {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.on_hold), 1);
					this.holdPressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}
				countFunctionUsage(3);
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call Hold", t);
		}
	}

	/**
	 * Passes the current speakerOff flag to setSpeakerMode, so speaker mode turns on when the
	 * speaker was off. The flag flips whatever the stack does, and the highlight is on while the
	 * speaker is on.
	 */
	public final void toggleSpeaker() {

		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				PhoneService.instance.sipStack.setSpeakerMode(PhoneService.instance.speakerOff);
				PhoneService.instance.speakerOff =  !PhoneService.instance.speakerOff;

				if (PhoneService.instance.speakerOff) {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.speaker_off), 1);

					this.speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				} else {
					AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.speaker_on), 1);

					this.speakerPressedLayout.setBackgroundColor(getResources().getColor(R.color.btn_pressed));
				}
				countFunctionUsage(4);
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call Speaker", t);
		}
	}

	/**
	 * Same pattern as the conference dialog, using the "last_forward_number" setting. A forward
	 * counts as a use at index 1, shared with transfer.
	 */
	private void showForwardDialog(String defaultText) {
		try{
			AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.initiate_call_forward), 1);
			String title = getResources().getString(R.string.call_forward_title);

			AlertDialog.Builder adialog = new AlertDialog.Builder(this);
			adialog.setCancelable(true); 
			LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogview = li.inflate(R.layout.adialog_forwardcall,(ViewGroup) findViewById(R.id.root_layout));

			final EditText  forwardNumberText = (EditText)dialogview.findViewById(R.id.number_forwardcall);
			ImageButton pick = (ImageButton)dialogview.findViewById(R.id.forwardcall_pick_contact);

			adialog.setView(dialogview);

			String str = AppHelper.getInstance().getSetting("last_forward_number");
			if(str != null && str.trim().length() > 1){
				forwardNumberText.setText(str.trim());
			}
			if(defaultText != null && defaultText.trim().length() > 0 ){
				forwardNumberText.setText(defaultText); 
			}

			adialog.setPositiveButton(getResources().getString(R.string.btn_ok), new ForwardCallOkListener(this, forwardNumberText));
			adialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new ForwardCallCancelListener(this));

			final AlertDialog ad = adialog.create();
			ad.setTitle(title);
			ad.setIcon(R.drawable.icon_callforward);
			ad.show();

			forwardNumberText.setOnFocusChangeListener(new ForwardNumberFocusListener(this, forwardNumberText, ad));
			pick.setOnClickListener(new ForwardPickContactListener(this, ad));

			countFunctionUsage(1);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call ForwardCall", t);
		}
	}

	/**
	 * Same pattern as the conference dialog, using "last_transfer_number". The interconnect button
	 * appears only when exactly two calls are connected.
	 */
	public final void showTransferDialog(String defaultText) {
		try{
			AppHelper.getInstance().logMessage("EVENT, "+getResources().getString(R.string.initiate_call_transfer), 1);
			String title = getResources().getString(R.string.call_transfer_title);

			AlertDialog.Builder adialog = new AlertDialog.Builder(this);
			adialog.setCancelable(true); 
			LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogview = li.inflate(R.layout.adialog_calltransfer,(ViewGroup) findViewById(R.id.root_layout));

			final EditText conferenceNumberText = (EditText)dialogview.findViewById(R.id.number_calltransfer);
			Button interconnectBtn = (Button)dialogview.findViewById(R.id.interconnect_calltransfer);
			ImageButton pick = (ImageButton)dialogview.findViewById(R.id.transfer_pick_contact);
						
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				if(PhoneService.instance.sipStack.getConnectedCallCount() == 2)interconnectBtn.setVisibility(View.VISIBLE);
			}

			adialog.setView(dialogview);


			String str = AppHelper.getInstance().getSetting("last_transfer_number");
			if(str != null && str.trim().length() > 1){
				conferenceNumberText.setText(str.trim());
			}
			if(defaultText != null && defaultText.trim().length() > 0 ){
				conferenceNumberText.setText(defaultText); 
			}

			adialog.setPositiveButton(getResources().getString(R.string.btn_ok), new TransferOkListener(this, conferenceNumberText));
			adialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new TransferCancelListener(this));

			final AlertDialog ad = adialog.create();
			ad.setTitle(title);
			ad.setIcon(R.drawable.btn_transfer_txt);
			ad.show();

			interconnectBtn.setOnClickListener(new TransferInterconnectListener(this, ad));
			conferenceNumberText.setOnFocusChangeListener(new TransferFocusListener(this, conferenceNumberText, ad));
			pick.setOnClickListener(new TransferPickContactListener(this, ad));

			countFunctionUsage(1);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call Transfer", t);
		}
	}

	public static void toggleBluetooth() {
		try {
			if (PhoneService.instance != null && PhoneService.instance.sipStack != null) {
				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				// enable is the current "off" flag: while bluetooth is off this call switches it
				// on, and the other way round.
				boolean enable = PhoneService.instance.bluetoothOff;
				try {
					if (sipApi.stack != null && sipApi.stack.engine != null) {
						sipApi.stack.engine.log(5, "EVENT,apicall API_SetBluetooth " + (enable ? "true" : "false"));
						// When enabling, bluetoothMode becomes 8 unless it already holds 10. When disabling,
						// any value of 8 or above drops to 4.
						if (enable) {
							if (sipApi.stack.engine.bluetoothMode != 10) {
								sipApi.stack.engine.bluetoothMode = 8;
							}
						} else if (sipApi.stack.engine.bluetoothMode >= 8) {
							sipApi.stack.engine.bluetoothMode = 4;
						}
					}
				} catch (Throwable t) {
					AppHelper.getInstance().logException(2, "SIPStack API_SetBluetooth", t);
				}
				// The flag flips, and the toggle time is stamped, even when the engine was missing
				// or its update threw.
				PhoneService.instance.bluetoothOff = !PhoneService.instance.bluetoothOff;
				PhoneService.bluetoothToggleTime = com.lanmelio.mizudroid.sipstack.SipSettings.now();
				countFunctionUsage(6);
			}			
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call EnableDisableBluetooth", t);
		}

	}
	
	/**
	 * Stops video when it is active and starts the preview otherwise. Either way it counts a video
	 * use at index 8.
	 */
	public final void toggleVideoCall() {
		try {
			if(Call.videoActive == true){
				videoActive=false;
				stopVideoRecording();
			}
			else{
				startVideoPreview();
			}
			countFunctionUsage(8);
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call AddVideo", t);
		}

	}
	
	static boolean isAvailable(){
		return true;
	}
	
	/**
	 * Sends a further hangup with the "User Activity" reason, closes the screen and resets
	 * hangupCount for the next call. It is reached from the second hangup press and from the back
	 * key.
	 */
	private void hangupSecondTime() {
		try{
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				PhoneService.instance.sipStack.hangup("User Activity");
			}
			
			AppHelper.getInstance().log(3, "EVENT, call HangupPressedSecondTime finishing activity");
			Call.this.finish();
			Call.hangupCount = 0;
		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call HangupPressed2", t);
		}
	}
	
	/**
	 * Converts the display width to millimetres: pixels divided by horizontal dpi gives inches,
	 * times 25.4, truncated. Example: 720 px at 320 dpi is 2.25 in, so 57 mm, which gives 6
	 * function slots. It returns 0 on failure, and applyCallFunctions then treats the width as
	 * unknown the next time it runs.
	 */
	private int getScreenWidthMm() {
		int result = 0;
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
			result=(int)(metrics.widthPixels / metrics.xdpi * 25.4);
		}catch (Throwable t) {
			AppHelper.getInstance().logException(2, "call GetDeviceScreenWidth", t);
		}

		return result;
	}

	/**
	 * Sets the window flags in their own try, so a failure there does not stop the layout from
	 * loading. The keyguard flags are added only when cO is set; the screen is always turned on,
	 * and kept on when keepdeviceawakeincall is above 3. Then the layout, orientation, background
	 * and status views are set up, and instance is published before the next step starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		int step = -1;		
		try{
			super.onCreate(savedInstanceState);
			AppHelper.getInstance().log(4, "EVENT, call onCreate called");


			if(AppHelper.getSdkVersion() > 4){
				if(com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().cO){
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				step = 1;
				if(com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().keepdeviceawakeincall > 3){
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
			step = 2;

			AppHelper.getInstance();
			AppHelper.configureWindow((Activity)this);

			step = 3;		
		}catch(Throwable t) {
			AppHelper.getInstance().logException(3, "call onCreate config window "+Integer.toString(step), t);
		}

		try{
			AppHelper.getInstance().applyLanguage((Context) this);

			setContentView(R.layout.call);

			step = 4;
			LinearLayout layout = (LinearLayout)findViewById(R.id.header_call_info);
			try{
		        // The header colour can only be read on API 11 and above, and only from a
		        // ColorDrawable; otherwise headerColor stays 0.
		        if(AppHelper.getSdkVersion() >= 11){
		            Drawable bgDrawable= layout.getBackground();
		            if(bgDrawable instanceof ColorDrawable)
		                headerColor = ((ColorDrawable)bgDrawable).getColor();
		        }
			}catch(Throwable t) {
				AppHelper.getInstance().logException(2, "call create set header background color", t);			
			}

			AppHelper.applyScreenOrientation(this);
			step = 5;

			AppHelper.getInstance().applyBackground(this);

			step = 6;		

			this.statusText = (TextView) findViewById(R.id.status);
			this.calledCallerText = (TextView) findViewById(R.id.calledcaller);
			this.timeText = (TextView) findViewById(R.id.time);		

			step = 7;
			instance = this;

			// With a pending splash screen and brandId 35, setup continues from the splash result.
			// Otherwise CallCleanupTask runs 110 ms later.
			if(PhoneService.showSplashScreen && com.lanmelio.mizudroid.sipstack.SipSettings.brandId == 35){
				Intent splashIntent = new Intent(this, SplashScreen.class);
				splashIntent.putExtra("displaytime", "10000");
				startActivityForResult(splashIntent, requestSplash); // StartCallActivity() will be called from onactivityresult
			}else{
				new Handler().postDelayed(new CallCleanupTask(this), 110);
			}			

		}catch(Throwable t) {
			AppHelper.getInstance().logException(3, "call onCreate "+Integer.toString(step), t);
		}
	}

	/**
	 * For the three pick requests, a non-empty number in a successful result reopens the matching
	 * dialog prefilled. The picking state on PhoneService is cleared for every result code of
	 * those requests. The splash request continues setup whatever the result code is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try{
			AppHelper.getInstance().logMessage("EVENT, Call onActivityResult called; requestCode = "+requestCode, 5);

			if(requestCode == requestTransfer){
				if(resultCode == RESULT_OK && intent != null){
					String callPlaceNumber = intent.getStringExtra("transfer_number");
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult transfer_number = "+callPlaceNumber, 5);
					if(callPlaceNumber != null && callPlaceNumber.length() > 0) showTransferDialog(callPlaceNumber);
				}
				if(resultCode == RESULT_CANCELED){
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult transfer canceled", 5);
				}

				PhoneService.pickingContact = false;
				PhoneService.pickAction = "";
			}
			if(requestCode == requestConference){
				if(resultCode == RESULT_OK && intent != null){
					String callPlaceNumber = intent.getStringExtra("conference_number");
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult conference_number = "+callPlaceNumber, 5);
					if(callPlaceNumber != null && callPlaceNumber.length() > 0) showConferenceDialog(callPlaceNumber);
				}
				if(resultCode == RESULT_CANCELED){
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult conference canceled", 5);
				}

				PhoneService.pickingContact = false;
				PhoneService.pickAction = "";
			}
			if(requestCode == requestForward){
				if(resultCode == RESULT_OK && intent != null){
					String callPlaceNumber = intent.getStringExtra("forward_number");
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult forward_number = "+callPlaceNumber, 5);
					if(callPlaceNumber != null && callPlaceNumber.length() > 0) showForwardDialog(callPlaceNumber);
				}
				if(resultCode == RESULT_CANCELED){
					AppHelper.getInstance().logMessage("EVENT, Call onActivityResult forwardcall canceled", 5);
				}

				PhoneService.pickingContact = false;
				PhoneService.pickAction = "";
			}
			if(requestCode == requestSplash){
				initializeNumpad();
				startCallActivity();
			}

		}catch(Throwable t) {
			AppHelper.getInstance().logException(2, "call onActivityResult", t);
		}
	}

	/**
	 * Rebuilds the menu each time it opens. The first opening after a user interaction also stops
	 * the ringing. The item ids added here are the cases handled by onMenuItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean ret = false;
		try{
			super.onPrepareOptionsMenu(menu);

			menu.clear();

			AppHelper.getInstance().log(3, "EVENT, call onPrepareOptionsMenu called");

			if(userInteracted && PhoneService.instance != null && PhoneService.instance.sipStack != null){
				userInteracted = false;
				AppHelper.getInstance().log(3, "EVENT, call onPrepareOptionsMenu API_StopRing called");
				com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
				if(sipApi.stack != null){
					sipApi.stack.stopRing();
				}
			}

			menu.add(0, 14, 0, R.string.menu_hangup).setIcon(R.drawable.icon_hangup);

			if(com.lanmelio.mizudroid.sipstack.SipSettings.te == true){
				menu.add(0, 13, 0, "DevTest").setIcon(R.drawable.icon_warning);
			}

			// Accept, reject, ignore and forward are offered only for an incoming call that is not
			// yet speaking.
			if(PhoneService.callSpeaking == false && callType.equals("incomming")){
				menu.add(0, 11, 0, R.string.menu_ignore).setIcon(R.drawable.icon_ignore);
				menu.add(0, 12, 0, R.string.menu_forward).setIcon(R.drawable.icon_callforward);
				menu.add(0, 9, 0, R.string.menu_accept).setIcon(R.drawable.icon_callaccess);
				menu.add(0, 10, 0, R.string.menu_reject).setIcon(R.drawable.icon_hangup);
			}

			if(PhoneService.callSpeaking){

				menu.add(0, 2, 0, R.string.menu_numpad).setIcon(R.drawable.menu_icon_numpad);
				menu.add(0, 8, 0, R.string.menu_chat).setIcon(R.drawable.menu_icon_chat);

				// Transfer, hold, mute and speaker need tJ above 0; bluetooth and conference need
				// tJ above 5.
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 0)menu.add(0, 1, 0, R.string.menu_transfer).setIcon(R.drawable.menu_icon_transfer);
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 0)menu.add(0, 4, 0, R.string.menu_hold).setIcon(R.drawable.menu_icon_hold);
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 0)menu.add(0, 3, 0, R.string.menu_mute).setIcon(R.drawable.menu_icon_mute);
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 0)menu.add(0, 5, 0, R.string.menu_speaker).setIcon(R.drawable.menu_icon_speaker);
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 5)menu.add(0, 6, 0, R.string.menu_bluetooth).setIcon(R.drawable.menu_icon_bluetooth);
				
				if(AppHelper.getInstance().getVideoUsage((Context) this) > -12){
					if(Call.videoActive == true){
						menu.add(0, 7, 0, R.string.menu_stop_video).setIcon(R.drawable.menu_icon_video);							
					}
					else{
						menu.add(0, 7, 0, R.string.menu_add_video).setIcon(R.drawable.menu_icon_video);																							
					}
				}
				if(com.lanmelio.mizudroid.sipstack.SipSettings.tJ > 5)menu.add(0, 0, 0, R.string.menu_conference).setIcon(R.drawable.menu_icon_conference);
			}

			ret = true;
		}catch(Throwable t) {
			AppHelper.getInstance().logException(3, "call onPrepareOptionsMenu", t);
		}

		return ret;
	}

	/* Handles item selections */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Dispatches on the ids assigned in onPrepareOptionsMenu. Id 13 is consumed without an
		// action, and unknown ids go to the superclass. False is returned only when an exception
		// escapes.
		try{
			switch (item.getItemId()) {
			case 14:
				hangupCall();
				return true;

			case 0:
				showConferenceDialog("");
				return true;

			case 1:
				showTransferDialog("");
				return true;

			case 2:
				toggleNumpad();
				return true;

			case 3:
				toggleMute();
				return true;

			case 4:
				toggleHold();
				return true;

			case 5:
				toggleSpeaker();
				return true;

			case 6:
				toggleBluetooth();
				return true;

			case 7:
				toggleVideoCall();
				return true;

			case 9:
				acceptCall();
				return true;

			case 10:
				rejectCall();
				return true;

			// Ignore leaves the remote side to the stack's ignoreCall, resets every PhoneService
			// call flag to its idle value and sets callHandled, so onDestroy will not send its own
			// hangup.
			case 11:
				//ignore
				try{
					this.hangupRow.setVisibility(View.VISIBLE);
					this.incomingRow.setVisibility(View.GONE);
					this.callFunctionsRow.setVisibility(View.INVISIBLE);
					this.incomingVideoRow.setVisibility(View.GONE);
					PhoneService.incomingAnswered = true;

					if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
						com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
						if(sipApi.stack != null){
							sipApi.stack.ignoreCall();
						}
					}

					Call.hangupCount = 1;
					callHandled=true;

					if(PhoneService.instance != null){
						PhoneService.callActive=false;
						PhoneService.callSpeaking=false;
						PhoneService.instance.incomingRinging=false;
						PhoneService.instance.notOnHold=true;
						PhoneService.instance.micEnabled=true;
						PhoneService.instance.speakerOff=true;
						PhoneService.instance.bluetoothOff=true;
						PhoneService.bluetoothToggleTime=0L;
						PhoneService.callType="";
						PhoneService.instance.callerNumber="";
					}

					AppHelper.getInstance().log(3, "EVENT, call IgnoreCall finishing activity");
					Call.this.finish();

				}catch(Throwable t){
					AppHelper.getInstance().logException(3, "call IgnoreCall", t);
				}

				return true;
			case 12:
				showForwardDialog("");
				return true;
			case 13:
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call onMenuItemSelected", t);
		}

		return false;
	}
		
	/**
	 * Replaces the intent and rereads the extras without a null check, so an intent without extras
	 * throws and is only logged. initiatedFrom is not reread here and keeps its previous value.
	 * newIntentPending makes the following startCallActivity skip dialling.
	 */
	@Override
	public void onNewIntent(Intent intent){
		try{
			super.onNewIntent(intent);
			AppHelper.getInstance().log(5, "EVENT, call onNewIntent() called");
			setIntent(intent);

			Bundle extras = getIntent().getExtras();
			callNumber = extras.getString("number");
			callType = extras.getString("type");
			callId = extras.getString("id");
			callerName= extras.getString("name");
			moreNumbers = extras.getString("morenumbers");
			isVideoCall= extras.getString("isvideocall");
			newIntentPending = true;

			if(callType != null && callType.length() > 0)				PhoneService.callType = callType; 
			if(callNumber != null && callNumber.length() > 0)			PhoneService.callNumber = callNumber;
			
			startCallActivity();
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onNewIntent", t);
		}
	}

	/**
	 * Resetting hangupCount here means that, after the screen was stopped, the next hangup press
	 * sends a hangup again instead of closing.
	 */
	@Override
	protected void onStop(){
		try{
			super.onStop();
			PhoneService.callVisible = false;
			AppHelper.getInstance().logMessage("EVENT, call stopped", 5);
			Call.hangupCount = 0;
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onStop", t);
		}
	}

	/**
	 * Stops video, hides the encryption icons and clears the party texts, so no stale details show
	 * on return. On API above 15, with a call active, it asks the service to restore the saved
	 * audio mode.
	 */
	@Override
	protected void onPause(){
		try{
			super.onPause();
			PhoneService.callVisible = false;

			AppHelper.getInstance().logMessage("EVENT, call paused", 5);
			
			if(Call.videoActive){
				stopVideoRecording();
			}
			
			if(this.encryptIcon!=null)this.encryptIcon.setVisibility(View.GONE);
			if(this.encryptProbablyIcon!=null)this.encryptProbablyIcon.setVisibility(View.GONE);

			this.calledCallerText.setText("");
			this.otherPartyNumberText.setText("");
			this.otherPartyNameText.setText("");
			this.otherPartyContactNameText.setText("");

			if(AppHelper.getSdkVersion() > 15 && PhoneService.callActive && PhoneService.instance != null)PhoneService.instance.restoreAudio(PhoneService.audioMode);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onPause", t);
		}
	}

	@Override
	protected void onRestart(){
		try{
			super.onRestart();
			PhoneService.callVisible = true;
			AppHelper.getInstance().logMessage("EVENT, call restarted", 5);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onRestart", t);
		}
	}

	/**
	 * On API above 15 it notifies the service and hides the status bar with the fullscreen system
	 * UI flag each time the screen resumes.
	 */
	@Override
	protected void onResume(){
		try{
			super.onResume();
			PhoneService.callVisible = true;
			AppHelper.getInstance().logMessage("EVENT, call resumed", 5);
			
			if(AppHelper.getSdkVersion() > 15){
				if(PhoneService.instance !=null)PhoneService.instance.onCallScreenResumed();
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}			
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onResume", t);
		}
	}

	/**
	 * super.onDestroy runs first, then the call statics are cleared. The contact lookup is
	 * detached, and the proximity listener is removed.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try{
			callNumber = "";
			callType = "";
			callId = "";
			callerName= "";
			initiatedFrom = "";
			moreNumbers = "";
			isVideoCall= "";
			statusSuffix = "";
			PhoneService.callScreenDestroyed = true;
			Call.hangupCount = 0;
			if(Call.contactLookupTask != null){
				Call.contactLookupTask.call = null;
				// Cancelled only when the activity is really finishing, and with false, so a
				// lookup that is already running is not interrupted.
				if(isFinishing()){
					Call.contactLookupTask.cancel(false);
				}
			}

			try{
				if(this.sensorManager != null && Call.instance != null){
					this.sensorManager.unregisterListener(this);
				}
				this.sensorManager = null;
			}catch(Throwable ignored){}

			// Unless the call was ignored, leaving the screen ends the call with the "Activity
			// finished" reason.
			if(callHandled == false){
				if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
					PhoneService.instance.sipStack.hangup("Activity finished");					
				}
			}
			callHandled = false;

			// Restores the brightness saved by onSensorChanged. A saved value outside 0..1, such
			// as the platform's -1 default, restores BRIGHTNESS_OVERRIDE_NONE.
			if(savedBrightness < 99){
				WindowManager.LayoutParams lp = this.getWindow().getAttributes();
				if(savedBrightness > 0 && savedBrightness <= 1){
					lp.screenBrightness = savedBrightness;
				}else{
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}
				this.getWindow().setAttributes(lp);

				savedBrightness = 100;				
			}

			AppHelper.getInstance().logMessage("EVENT, call destroyed", 5);
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call destroy", t);
		}

		// These resets sit outside the try, so they happen even when the cleanup above threw.
		Call.startTimeMillis = 0;
		Call.videoActive=false;
		Call.instance = null;
	}
		
	/**
	 * Plays the remote stream whose URI comes from the stack's getStatus() when that text is
	 * longer than three characters. The video flags are changed before the check, so a shorter
	 * status sets them without starting playback.
	 */
	public final void startVideoPlayback() {
		try{
			AppHelper.getInstance().log(5, "EVENT, video VideoStartPlayback");
			videoActive=true;
			previewMode=false;
			String url="";
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null)url= PhoneService.instance.sipStack.getStatus();
			
			if(url!=null && url.length() > 3){
				if(PhoneService.instance != null && PhoneService.instance.sipStack != null)videoPlayerView.setVideoURI(Uri.parse(PhoneService.instance.sipStack.getStatus()));
				mediaController = new MediaController(this);
				videoPlayerView.setMediaController(mediaController);
				videoPlayerView.setOnErrorListener(this);
				videoPlayerView.requestFocus();
				videoPlayerView.start();
			}
			
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera VideoStartRec", t);
		}
	}

	/**
	 * Clears the video flags and returns to preview mode before tearing down recording.
	 */
	public final void stopVideo() {
		try{
			AppHelper.getInstance().log(5, "EVENT, video VideoStop");
			videoActive=false;
			previewMode=true;
			stopVideoRecording();
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera VideoStop", t);
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	try{
	        super.onConfigurationChanged(newConfig);
    	}catch(Throwable t){
    		AppHelper.getInstance().logException(2, "call onConfigurationChanged", t);
    	}
    }

	/**
	 * Switches the screen to video and starts sending camera frames. It turns the speaker on, and
	 * enables video on the stack only when this is not already a video call. It keeps the screen
	 * on, shows the video layout, opens a local socket pair, configures the recorder and starts
	 * the recording thread.
	 */
	private void startVideoPreview() {
		try{
			AppHelper.getInstance().log(5, "EVENT, video VideoStartPreview");
			videoActive=true;
			previewMode=true;
			
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				PhoneService.instance.sipStack.setSpeakerMode(true);				
				if(isVideoCall == null || isVideoCall.equals("true") == false){
					com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
					if(sipApi.stack != null){
						sipApi.stack.enableVideo(-1, 1);
					}
				}
			}

			try{
				AppHelper.getInstance().logMessage("EVENT, videocamera onCreate", 5);

				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				try{
					Window window = getWindow();
					final WindowManager.LayoutParams attrs = window.getAttributes();

					// The flag is added only when missing, so an existing FLAG_KEEP_SCREEN_ON from
					// onCreate is left as it is.
					if ((attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
						window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				} catch (Throwable t) {
					AppHelper.getInstance().logException(2, "videocamera setScreenOnFlag", t);
				}
			
				this.contactDetailsLayout.setVisibility(View.GONE);
				this.videoLayout.setVisibility(View.VISIBLE);
			
	            cameraPreview = (VideoPreview) findViewById(R.id.camera_preview);
	            cameraPreview.setAspectRatio();

	            SurfaceHolder holder = cameraPreview.getHolder();
	            // This registers the surface callbacks. surfaceCreated stores the holder that
	            // initializeVideo needs, and it returns false until the holder is set.
	            holder.addCallback(this);
	            // deprecated setting, but required on Android versions prior to 3.0
	            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	            
	            recordingTimeText=(TextView)findViewById(R.id.recording_time);
	            fpsText=(TextView)findViewById(R.id.fps);
	            videoPlayerView=(VideoView)findViewById(R.id.video_frame);
	            startTimeMillis = com.lanmelio.mizudroid.sipstack.SipSettings.now();
	            	            
	            videoLayout.setOnClickListener(new VideoOnCreateListener(this));
	            
			} catch (Throwable t) {
				AppHelper.getInstance().logException(2, "videocamera onCreate", t);
			}	       				

			try{
				AppHelper.getInstance().logMessage("EVENT, videocamera onResume", 5);
				if(socketsOpen == false){ 

					// the recorder writes its output into a local socket pair instead of a file
					lsend = new LocalSocket();
					
					// If the socket pair cannot be set up, the method returns at once, so no
					// recorder or recording thread is started.
					try{
						// The server socket is bound before lsend connects to the same address,
						// and accept then returns the receiving end. Its descriptor becomes the
						// recorder's output in initializeVideo. Both ends get 500000-byte buffers.
						lss = new LocalServerSocket("Mizudroid");					
						lsend.connect(new LocalSocketAddress("Mizudroid"));
						lsend.setReceiveBufferSize(500000);
				        lsend.setSendBufferSize(500000);
				        lrecv = lss.accept();
				        lrecv.setReceiveBufferSize(500000);
				        lrecv.setSendBufferSize(500000);
					} catch (Throwable t) {
						AppHelper.getInstance().logException(2, "ERROR, videocamera onResume", t);	
						return;
					}
					
					// front camera class present on some HTC devices
					try{
						Class.forName("android.hardware.HtcFrontFacingCamera");	
						htcFrontCamera=true;
					}catch(Throwable t) {
						htcFrontCamera=false;
					}
					
					cameraPreview.setVisibility(View.VISIBLE);
					
					// When the surface already exists, the recorder starts here. When it does not,
					// initializeVideo returns false and surfaceChanged tries again once the
					// surface appears.
					if(isRecording == false){
						initializeVideo();
					}

					try{
						AppHelper.getInstance().logMessage("EVENT, videocamera startVideoRecording", 5);
						recordingThread = new VideoRecordingThread(this);
			            recordingThread.start();						
			        } catch (Throwable t2) {
			        	AppHelper.getInstance().logException(2, "videocamera startVideoRecording", t2);
					}
				}
				
				recordingTimeText.setText("");
				recordingTimeText.setVisibility(View.VISIBLE);

	            // Removing before sending leaves exactly one refresh message queued, however often
	            // the preview is started.
	            uiHandler.removeMessages(refreshMessageWhat);
	            uiHandler.sendEmptyMessage(refreshMessageWhat);
	            
			} catch (Throwable t) {
				AppHelper.getInstance().logException(2, "videocamera onResume", t);
			}

		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "videocamera VideoStartPreview", t);
		}
	}
	
	/**
	 * Back only closes the screen after a first hangup, and it is consumed in every case, so it
	 * never leaves an active call screen on its own. The camera key is consumed with no action,
	 * and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			boolean ret = true;
	        switch (keyCode) {
	        	case KeyEvent.KEYCODE_BACK:
	        		if(Call.hangupCount > 0)hangupSecondTime();
	        		break;
	            case KeyEvent.KEYCODE_CAMERA:
	                break;
	            default:
	            	ret = super.onKeyDown(keyCode, event);
	            	break;
	        }
	        return ret;
	    } catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera onKeyDown", t);
			return false;
		}
    }
	
	/**
	 * Tears down video only when something was started: it interrupts the recording thread, stops
	 * video on the stack, stops and releases the recorder, then closes all three sockets. The
	 * layout and speaker mode are restored in every case.
	 */
	private void stopVideoRecording() {
		try {
			AppHelper.getInstance().logMessage("EVENT, videocamera onPause", 5);

	        if(this.isRecording == true || this.lsend != null)
	        {
				try {
					AppHelper.getInstance().logMessage("EVENT, videocamera stopVideoRecording", 5);
					
					if(this.isRecording || this.mediaRecorder != null){
						if(recordingThread != null)recordingThread.interrupt();
										
						if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
							com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
							if(sipApi.stack != null){
								sipApi.stack.stopVideo(-1);
							}
						}
			    		Call.videoActive=false;
			    		if (this.isRecording && this.mediaRecorder != null) {
							try {
								// The listeners are cleared before stop(), so errors raised while
								// stopping do not reach onError on this activity.
								this.mediaRecorder.setOnErrorListener(null);
								this.mediaRecorder.setOnInfoListener(null);
								this.mediaRecorder.stop();
							}
							catch(Throwable t){
								AppHelper.getInstance().logException(3, "ERROR, videocamera stopVideoRecording stop failed: ", t);
							}
							this.isRecording = false;
						}
						
						releaseMediaRecorder();
						this.isRecording = false;
					}
				} 
				catch(Throwable t){
					AppHelper.getInstance().logException(2, "videocamera stopVideoRecording", t);
				}
								
				try {
					if(this.lss != null)this.lss.close();                
					if(this.lsend != null)this.lsend.close();
					if(this.lrecv != null)this.lrecv.close();
				} catch (Throwable t) {
		            AppHelper.getInstance().logException(2, "ERROR, videocamera onPause", t);
		        }
		        
			}
			
			this.videoLayout.setVisibility(View.GONE);
			this.contactDetailsLayout.setVisibility(View.VISIBLE);
			
			if(PhoneService.instance != null && PhoneService.instance.sipStack != null){
				PhoneService.instance.sipStack.setSpeakerMode(false);				
			}
	        
        } catch (Throwable t) {
        	AppHelper.getInstance().logException(2, "videocamera onPause", t);
	    }
	}

	/**
	 * Resets the recorder before touching the camera. On API 8 and above the camera is
	 * reconnected, taking back the lock that initializeVideo gave up, then released. The recorder
	 * is released last. Nothing happens when no recorder exists.
	 */
	private void releaseMediaRecorder() {
		try {
			AppHelper.getInstance().logMessage("EVENT, videocamera Releasing media recorder.", 5);
			if (mediaRecorder != null) {
				mediaRecorder.reset(); // clear recorder configuration
				if(this.camera != null){
					if(AppHelper.getSdkVersion() >= 8){
						CameraHelper.reconnectCamera(this.camera);
					}
					this.camera.release(); // release the camera for other applications
					this.camera=null;
				}
				mediaRecorder.release(); // release the recorder object
				mediaRecorder = null;
			}
		} catch (Throwable t) {
        	AppHelper.getInstance().logException(2, "videocamera releaseMediaRecorder", t);
		}
	}

	/**
	 * Configures MediaRecorder to capture from the camera into the local socket and starts it. It
	 * returns false when there is no surface yet or when prepare or start fails; in the latter
	 * case the recorder and camera are released. isRecording is set before configuration, so
	 * onClick and surfaceChanged see recording as under way.
	 */
	private boolean initializeVideo() {
		try {
			AppHelper.getInstance().logMessage("EVENT, videocamera initializeVideo", 5);

			if (surfaceHolder == null) {
				AppHelper.getInstance().logMessage("WARNING, videocamera initializeVideo SurfaceHolder is null", 5);
				return false;
			}

			this.isRecording = true;

			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
			} else {
				mediaRecorder.reset();
			}

        	// Any camera from a previous run is reconnected and released first, because
        	// Camera.open fails while another Camera object still holds the device.
        	if(this.camera != null){
        		if(AppHelper.getSdkVersion() >= 8){
        			CameraHelper.reconnectCamera(this.camera);
        		}
            	this.camera.release();
            	this.camera=null;
        	}
        	
        	// A camera is opened only when cameraEnabled is true and the API level is at least 5.
        	// On the vendor path the camera comes from the reflective getCamera call; otherwise
        	// Camera.open() is used and the "camera-id" parameter is set. The camera is unlocked,
        	// as MediaRecorder requires, before it is attached.
        	if(cameraEnabled && AppHelper.getSdkVersion() >= 5){
	        	if(htcFrontCamera){
	        		try{
	               	 	this.camera = (Camera) Class.forName("android.hardware.HtcFrontFacingCamera").getDeclaredMethod("getCamera").invoke(null);							
	                }catch(Throwable t){
						AppHelper.getInstance().logException(3, "ERROR, videocamera initializeVideo use camera", t);
	                }
	        	}
	        	else{
	        		this.camera = Camera.open();
	        		
			        Camera.Parameters parameters=this.camera.getParameters();
			        parameters.set("camera-id", 2);
			        this.camera.setParameters(parameters);
	        	}
	        	
		        Camera unlockCamera = this.camera;
	        	if(AppHelper.getSdkVersion() > 4){
	            	unlockCamera.unlock(); 
	            }
				mediaRecorder.setCamera(this.camera);
				cameraPreview.setOnClickListener(this);
			}

			// Long clicks on the preview are consumed, since onLongClick returns true.
			cameraPreview.setOnLongClickListener(this);
			
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			com.lanmelio.mizudroid.sipstack.SipStackWrapper sipApi = PhoneService.instance.sipStack;
			// An "MPEG" container from the stack selects MPEG-4 output. Anything else, including a
			// missing stack, selects 3GPP.
			if((sipApi.stack == null ? "" : sipApi.stack.getVideoContainer()).equals("MPEG"))mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			else mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						
			Camera.Parameters cameraParameters=this.camera == null ? null : this.camera.getParameters();
			int width;
			int height;
			
			// The frame rate comes from the "video_fps" setting; a value of 2 or less, or one that
			// does not parse, asks for 22. The closest supported rate is applied only when it is
			// positive.
			if(cameraParameters != null && AppHelper.getSdkVersion() >= 5){
				List<Integer> psl = cameraParameters.getSupportedPreviewFrameRates();
				int framerate = 0;
				try{
					framerate=Integer.parseInt(AppHelper.getInstance().getSetting("video_fps"));
				}catch(Throwable t){}

				int rate;
				if(framerate > 2){
					rate = AppHelper.findClosestFrameRate(psl, framerate);
				}
				else{
					rate = AppHelper.findClosestFrameRate(psl, 22);
				}
				if(rate > 0)mediaRecorder.setVideoFrameRate(rate);

				List<Camera.Size> szl;
				// Preview sizes are used below API 11 and the camera's video sizes from API 11 on.
				if(AppHelper.getSdkVersion() < 11){
					szl = cameraParameters.getSupportedPreviewSizes();
				}else{
					szl = cameraParameters.getSupportedVideoSizes();
				}

				videoCodecCode=PhoneService.instance.sipStack.getState();
				videoResolutionCode=PhoneService.instance.sipStack.getCodecId();

				int targetWidth;
				// The codec id from the stack sets the target width; e.g. 8 asks for 640 pixels,
				// and unknown ids use 352.
				switch(videoResolutionCode){
					case 0:		targetWidth=352;break;
					case 4:		targetWidth=176;break;
					case 6:		targetWidth=352;break;
					case 8:		targetWidth=640;break;
					case 10:	targetWidth=900;break;
					case 15:	targetWidth=1600;break;
					default:	targetWidth=352;break;
				}

		        if(szl != null){
		        	int xmax = -1;
		        	// exact width match first, otherwise the closest width
		        	for(int i = szl.size()-1; i >= 0; i--){
		        		if(szl.get(i).width == targetWidth){
		        			xmax = i;
		        			break;
		        		}
		        	}
		        	if(xmax < 0){
		        		int min = Math.abs(szl.get(szl.size()-1).width - targetWidth);
			        	for(int i = szl.size()-1; i >= 0; i--){
			        		int d = Math.abs(szl.get(i).width - targetWidth);
			        		if(d < min){
			        			min = d;
			        			xmax = i;
			        		}
			        	}
		        	}
		        	
		        	if(xmax >= 0 && xmax < szl.size()){
			        	width=szl.get(xmax).width;
			        	height=szl.get(xmax).height;
			        }
			        else{	
		        		width=176;
		        		height=144;
			        }
		        }
		        else{
		        	width=176;
		        	height=144;
		        }
			}
			else{
				width=176;
				height=144;
			}

			mediaRecorder.setVideoSize(width, height);
			
			com.lanmelio.mizudroid.sipstack.SipStackWrapper codecApi = PhoneService.instance.sipStack;
			if((codecApi.stack == null ? "" : codecApi.stack.getVideoCodec()).equals("H264"))mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			else mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);			
			// The recorder writes into the accepted end of the local socket pair instead of a
			// file.
			mediaRecorder.setOutputFile(this.lrecv.getFileDescriptor());
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

			// prepare() must come before start(). The error listener is set in between, so runtime
			// recorder errors are logged through onError.
			try {
				mediaRecorder.prepare();
				mediaRecorder.setOnErrorListener(this);
				mediaRecorder.start();

			} catch (Throwable t) {
				AppHelper.getInstance().logException(3, "ERROR, videocamera initializeVideo exception 2", t);
				this.releaseMediaRecorder();	
				return false;
			}
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera initializeVideo", t);
		}
		return true;
	}
	
	/**
	 * Recorder errors are only logged. Recording is not stopped or restarted here.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {		
		try{
			AppHelper.getInstance().logMessage("ERROR, videocamera onError " + com.lanmelio.mizudroid.sipstack.SipSettings.intToString(what) + " "+ com.lanmelio.mizudroid.sipstack.SipSettings.intToString(extra), 5);
		} 		catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera MediaRecorder onError", t);
		}
	}

	/**
	 * Returning true marks the error as handled, which stops VideoView from showing its own error
	 * dialog.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppHelper.getInstance().log(5, "WARNING, media player error " + com.lanmelio.mizudroid.sipstack.SipSettings.intToString(what) + " "+ com.lanmelio.mizudroid.sipstack.SipSettings.intToString(extra));
		return true;
	}	
	
	/**
	 * Initialises the recorder only when neither the sockets nor recording are flagged, so a
	 * surface resize does not restart a running capture.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		try{
			if( socketsOpen == true || isRecording == true)return;
			if(holder==null)	Log.e("Test","surfaceChanged NULL");

			initializeVideo();
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera surfaceChanged", t);
		}
	}

	/**
	 * Stores the holder that initializeVideo checks before configuring the recorder.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try{
			if(holder==null)	Log.e("Test","surfaceCreated NULL");
	        surfaceHolder = holder;
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera surfaceCreated", t);
		}
	}    

	/**
	 * Clearing the holder makes the next initializeVideo return false until a new surface is
	 * created.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{    
		try{
	    	surfaceHolder = null;
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera surfaceDestroyed", t);
		}
	}

	/**
	 * A tap on the preview switches the camera on or off and rebuilds the recorder with the new
	 * setting.
	 */
	@Override
	public void onClick(View v) {
		try{
			cameraEnabled=!cameraEnabled;
			initializeVideo();
			videoTapped=true;
		} catch (Throwable t) {
			AppHelper.getInstance().logException(2, "videocamera onClick", t);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Blanks and dims the screen while something is near the sensor during a call, and restores it
	 * when clear. It acts only under the same settings as the registration, with a call in
	 * progress and proximityCount at most 35. Example: a near reading of 0 against a threshold of
	 * 1 hides the content, goes fullscreen and sets the brightness to 0.1.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try{
			if(com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().keepdeviceawakeincall <= 3 && com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().cK == 1
					&& PhoneService.instance != null && PhoneService.instance.sipStack != null && PhoneService.instance.sipStack.getInCallState() > 0 && proximityCount <= 35){
				if(mainScrollView == null){
					mainScrollView = (ScrollView) findViewById(R.id.call_main);
				}
				float value = event.values[0];
				if(value < proximityThreshold){
					AppHelper.getInstance().log(5, "EVENT,proximity off; value: " + String.valueOf(event.values[0]));
					mainScrollView.setVisibility(View.INVISIBLE);
					try{
						WindowManager.LayoutParams attributes = getWindow().getAttributes();
						attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attributes);
						// The extra window flag added here is cleared again on the far branch.
						getWindow().addFlags(32768);
					}catch(Throwable t){
						AppHelper.getInstance().logException(2, "call HideStatusBar", t);
					}
					WindowManager.LayoutParams attributes = getWindow().getAttributes();
					// remember the original brightness only once
					if(savedBrightness > 99.0F){
						// Brightness is saved only while savedBrightness still holds the 100
						// sentinel, so repeated near readings keep the first saved value rather
						// than the dimmed 0.1.
						getWindow().setAttributes(attributes);
						savedBrightness = attributes.screenBrightness;
					}
					attributes.screenBrightness = 0.1F;
					getWindow().setAttributes(attributes);
					com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().v(1);
				}else{
					// Each far reading is counted. Once the count passes 30 it is set to 40, which
					// disables this handler through the guard above.
					if(++proximityCount > 30){
						proximityCount = 40;
					}
					AppHelper.getInstance().log(5, "EVENT,proximity on; value: " + String.valueOf(event.values[0]));
					mainScrollView.setVisibility(View.VISIBLE);
					try{
						AppHelper.getInstance().log(5, "EVENT, call ShowStatusBar");
						WindowManager.LayoutParams attributes = getWindow().getAttributes();
						attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						getWindow().setAttributes(attributes);
						getWindow().clearFlags(32768);
					}catch(Throwable t){
						AppHelper.getInstance().logException(2, "call ShowStatusBar", t);
					}
					// Restores the saved brightness and resets the sentinel, using the same rule
					// for out-of-range values as onDestroy.
					if(savedBrightness < 99.0F){
						WindowManager.LayoutParams attributes = getWindow().getAttributes();
						if(savedBrightness > 0.0F && savedBrightness <= 1.0F){
							attributes.screenBrightness = savedBrightness;
						}else{
							attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						}
						getWindow().setAttributes(attributes);
						savedBrightness = 100.0F;
					}
					com.lanmelio.mizudroid.sipstack.SipSettings.getInstance().v(2);
				}
			}
		}catch(Throwable t){
			AppHelper.getInstance().logException(2, "call onSensorChanged", t);
		}
	}

	/**
	 * Stamps the time of the last interaction for PhoneService, and arms the one-time ring stop in
	 * onPrepareOptionsMenu.
	 */
	@Override
	public void onUserInteraction() {
		try{
			PhoneService.lastUserInteraction = com.lanmelio.mizudroid.sipstack.SipSettings.now();
			userInteracted = true;
			AppHelper.getInstance().log(5, "EVENT, call onUserInteraction");
		}catch(Throwable t){
			AppHelper.getInstance().logException(3, "call onUserInteraction", t);
		}
	}
}
