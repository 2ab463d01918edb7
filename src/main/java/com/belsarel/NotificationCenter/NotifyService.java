package com.belsarel.NotificationCenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import com.belsarel.Overkill2.Overkill2Activity;
import com.belsarel.Overkill2.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//This is the service wich will be called if alarm time has passed
public class NotifyService extends Service {
	//Tag used for log messages
	private final String TAG = "Notifications";
	private static final boolean SANDBOX = false;
	// Intent extra parameters for starting the service
	public static final String INTENT_NOTIFY = "com.belsarel.notification.INTENT_NOTIFY";
	public static final String INTENT_MESSAGE = "com.belsarel.notification.INTENT_MESSAGE";
	public static final String INTENT_ID = "com.belsarel.notification.INTENT_ID";
	// ID of notification
	public static final int ID_DEFAULT = 0;
	// XML file with notification info
	private static final String XML_FILE_LOCAL = "/data/data/com.belsarel.Overkill2/files/OK2_android_notifications.xml";
	private static final String XML_URL = "http://game.example/leaderboards/OK2_android_notifications.xml";

	// Service stuff
    private NotificationManager mNM;
    // Icon, title and sound of the notification
    public static final int ICON = R.drawable.icon;
    public static final String TITLE = "Overkill 2";
    public static final int RAW_SOUND = R.raw.ak47_fire01;

	/**
	 * Class for clients to access.  Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with
	 * IPC.
	 */
	public class ServiceBinder extends Binder {
		NotifyService getService() {
            return NotifyService.this;
        }
    }

    @Override
    public void onCreate() {
    	Log.i(NotifyService.class.getSimpleName(),"onCreate()");
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // A restart by the system after the process was killed brings no intent: nothing was asked
        if(intent == null){
        	stopSelf();
        	return START_STICKY;
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        if(intent.getBooleanExtra(INTENT_NOTIFY, false)){
        	CharSequence message = intent.getStringExtra(INTENT_MESSAGE);
        	int ID = intent.getIntExtra(INTENT_ID, ID_DEFAULT);
        	showNotification(message, ID);
    	} else {
    		final int ID = intent.getIntExtra(INTENT_ID, ID_DEFAULT);
    		// The server check downloads, so it runs off the main thread
    		new Thread(new Runnable() {
    			public void run() {
    				serverChck(ID);
    			}
    		}).start();
    	}
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Show a notification while this service is running.
     */
    @SuppressWarnings("deprecation")
	private void showNotification(CharSequence text, int ID) {

    	long time = System.currentTimeMillis();
    	MediaPlayer mp;

    	// Play the notification sound
    	mp = MediaPlayer.create(this, R.raw.ak47_fire01);
    	mp.start();
    	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    		public void onCompletion(MediaPlayer player) {
    			player.release();
    		}
    	});

	// The PendingIntent to launch our activity if the user selects this notification
	Notification notification = new Notification(ICON, text, time);
	PendingIntent contentIntent;
	if(Overkill2Activity.instance == null){
		Log.d(TAG,"Pending app not running, invoke new start on notification click");
		contentIntent = PendingIntent.getActivity(this,0, new Intent(this, Overkill2Activity.class),0);
	} else {
		contentIntent = PendingIntent.getActivity(this,0, new Intent(),0);
	}

	// Set the info for the views that show in the notification panel.
    notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(TITLE).setContentText(text).setContentIntent(contentIntent).build();
    // auto-cancel: the notification is canceled when the user clicks it in the panel
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	// Send the notification.
    mNM.notify(ID, notification);
    Log.d(TAG,"Creating new alarm for notification: '" + text + "' with ID: " + ID);
    //Stop notifiaction service
    stopSelf();
	}

	private void serverChck(int ID){


		Log.d(TAG,"Checking push notifications");
		downloadXml();
		// Bound from the application, so the binding outlives this service's stopSelf() below
		ScheduleClient NotificationsClient =new ScheduleClient(getApplicationContext());
		NotificationsClient.doBindService();

		File fXmlFile = new File(XML_FILE_LOCAL);
		Log.d(TAG,"Path to xml: " + fXmlFile.getAbsolutePath());
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs in the downloaded file where the parser supports it
		try {
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch(ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		DocumentBuilder builder;
		try {
			builder = builderFactory.newDocumentBuilder();
			Document doc = builder.parse(fXmlFile);
			NodeList nodes = doc.getElementsByTagName("notification");
			for(int i=0;i<nodes.getLength();i++){
				Node node = nodes.item(i);
				if (node instanceof Element) {
			        Element child = (Element) node;
					int id = Integer.parseInt(child.getAttribute("id"));
			        String message = child.getAttribute("message");
			        String date = child.getAttribute("date");
			        boolean debug = Boolean.parseBoolean(child.getAttribute("debug"));
			        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date scheduled = sdf.parse(date);
					Calendar cal = Calendar.getInstance();
					if(!debug){
						if(!cal.getTime().after(scheduled)){
							cal.setTime(scheduled);
			            	NotificationsClient.setNotification(cal,message,id);
						} else {
							Log.d(TAG,"Notification outdated id: " + id);
						}
					}
			     }
			}
		} catch(Exception e) {
			Log.e(TAG, e.getMessage());
		}
		NotificationsClient.doUnbindService();
		stopSelf();
	}

	private void downloadXml(){
		int count;
		try {
			Log.d(TAG,"Downloading xml from url: " + XML_URL);

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			    StrictMode.setThreadPolicy(policy);
			}
		    URL url = new URL(XML_URL);
		    URLConnection conexion = url.openConnection();
		    conexion.connect();

		    // download the file
		    BufferedInputStream input = new BufferedInputStream(url.openStream());
		    // Output stream for the local file
		    FileOutputStream output = new FileOutputStream(XML_FILE_LOCAL);

		    //Transfer bytes from the input stream to the output file
		    byte data[] = new byte[1024];
			while ((count = input.read(data)) != -1) {
		        // writing data to file
		        output.write(data, 0, count);
		    }

	        // flushing output
		    output.flush();
		        // closing streams
		    input.close();
		    output.close();

		} catch (Exception e) {
	        Log.e(this.TAG, "Unable to download push notifications");
	        e.printStackTrace();
	    }
	}
}
