/*
 * Backs up four database tables to CSV files on external storage and restores them from those
 * files. The Save and Load labels set mIsSave and update the screen text; OK shows a progress
 * dialog whose onPrepareDialog starts a worker thread. The worker runs saveData or loadData, which
 * call saveToCSV or loadFromCSV once per table and report each step through sendProgress, or a
 * failure through sendErr. The handler on the UI thread moves the progress bar and, at the last
 * step or on error, dismisses it and shows a done or failed alert. The file paths join the
 * external storage directory with the name typed in etFileLoc, a dot, the table name and ".csv".
 */
package vader.moneydroidtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Random;

import vader.moneydroid.ColorPicker;

/*
 * Backup and restore data as CSV files
 */
public class p12_backup extends Activity {
	
	/**
	 * Dialog id passed to showDialog, onCreateDialog, onPrepareDialog and dismissDialog.
	 */
	static final int PROGRESS_DIALOG = 0;  
	ProgressThread progressThread;  
	ProgressDialog progressDialog;  
	
	MoneyDroidDB mDB;
	
	private ImageButton mButtonOK;
    private ImageButton mButtonCancel;
    private ImageView mImageHBarSave;
    private ImageView mImageHBarLoad;
    private TextView mTextSave;
    private TextView mTextLoad;
    private TextView mtvMsgTitle;
    private TextView mtvMsgAlert;
    private TextView mtvMsgAlertTitle;
    private EditText metFileLoc;
    /**
     * True selects backup and false selects restore; the worker thread and the handler read it to
     * pick the operation and the alert titles.
     */
    private boolean mIsSave;
    
    /**
     * Matches the five sendProgress steps in saveData and loadData; the handler treats reaching
     * this value as completion.
     */
    private static final int MAX_PROGRESS = 5;
    
    private int mThemeId;
    private SharedPreferences mSP;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// get theme_id preferences 
    	mSP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	String textThemeId = mSP.getString(Preferences.THEME_ID, "1");
    	mThemeId = Integer.parseInt(textThemeId);
    	
    	switch(mThemeId){
    	  case 1:
  	        setContentView(R.layout.g1_p12_backup);
  	        break;
  	      default: // default use v2(dark) 
  	    	setContentView(R.layout.v2_p12_backup);
  	  }
        
        // Opened here and kept open until onDestroy, because the worker thread uses it outside the
        // visible lifetime.
        mDB = new MoneyDroidDB(this).open(); 
    	
    	// store layout parameters
    	mTextSave = (TextView) findViewById(R.id.tvSave);
    	mTextLoad = (TextView) findViewById(R.id.tvLoad);
    	mtvMsgTitle = (TextView) findViewById(R.id.tvMsgTitle);
    	metFileLoc = (EditText) findViewById(R.id.etFileLoc);
    	ViewGroup layoutRoot = (ViewGroup) findViewById(R.id.itemMsg);
    	mtvMsgAlertTitle = (TextView) layoutRoot.findViewById(R.id.tvTitle);
    	mtvMsgAlert = (TextView) layoutRoot.findViewById(R.id.tvText);
    	mImageHBarSave = (ImageView) findViewById(R.id.ivBarSave);
    	mImageHBarLoad = (ImageView) findViewById(R.id.ivBarLoad);
        
        mButtonOK = (ImageButton) findViewById(R.id.btOK);
        mButtonCancel = (ImageButton) findViewById(R.id.btCancel);
                
        // set screen color according to random value.
        Random rGenerator = new Random();
        // The remainder lies between -(length-1) and length-1, so its absolute value is always a
        // valid colour index; both bars get the same colour.
        int iRandom = Math.abs(rGenerator.nextInt() % ColorPicker.ColorIndex.length);
        int color = ColorPicker.ColorIndex[iRandom];
        color = MoneyDroidUtil.colorModifier(color);
        mImageHBarSave.setColorFilter(new LightingColorFilter(Color.WHITE, color));
        mImageHBarLoad.setColorFilter(new LightingColorFilter(Color.WHITE, color));
        
        // The screen starts in backup mode.
        mIsSave = true;
        updateSnLBar();
        
        initListener();
        
        super.onCreate(savedInstanceState);
    }
    
    /**
     * The database stays open from onCreate to here, since a backup or restore worker may still be
     * using it after the user leaves the screen.
     */
    protected void onDestroy() {
    	try{mDB.close();} catch(Exception e){}
    	super.onDestroy();
    }
    
    /**
     * Initiate all listeners
     * 
     */
    private void initListener() {
    	/* 
    	 * set the onClickListener for btOK
    	 */
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	// Showing the dialog triggers onPrepareDialog, which is what starts the worker.
            	showDialog(PROGRESS_DIALOG);  
            }
        });
    
        /* 
    	 * set the onClickListener for btnCancel
    	 */
        mButtonCancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
       		    setResult(RESULT_CANCELED);
    	            
       		    finish();
            }
        });
        
        mTextSave.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		mIsSave = true;
        		updateSnLBar();
        	}
        });
        
        mTextLoad.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsSave = false;
				updateSnLBar();
			}
        });
    }

    @Override  
    protected Dialog onCreateDialog(int id) {  
      switch(id) {  
      case PROGRESS_DIALOG:  
        
    	progressDialog = new ProgressDialog(p12_backup.this);  
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        progressDialog.setMessage(getResources().getText(R.string.backup_msg_progress_dialog));
        // Not cancelable, so the dialog stays up until the handler dismisses it at completion or
        // on error.
        progressDialog.setCancelable(false);
        progressDialog.setMax(MAX_PROGRESS);  
        return progressDialog;  
      default:  
        return null;  
      }  
    }  

    @Override  
    protected void onPrepareDialog(int id, Dialog dialog) {  
      switch(id) {  
        case PROGRESS_DIALOG:  
          // A fresh thread is created on every showing of the dialog, because a Thread object
          // cannot be started twice.
          progressThread = new ProgressThread(handler);  
          progressThread.start();  
      }  
      super.onPrepareDialog(id, dialog);  
    }

    private class ProgressThread extends Thread {  
  	  
      Handler mHandler;  
      
      ProgressThread(Handler h) {  
        mHandler = h;  
      }  
      
      public void run() {  
        // The mode is read when the thread runs, so it follows the last Save or Load tap before
        // OK.
        if(mIsSave){ 
        	saveData(mHandler); 
        } else {
        	loadData(mHandler);
        }
        
      }
  
    }
    
    /**
     * Created as a field of the activity, so it is bound to the UI thread and may touch dialogs;
     * workers post to it through sendProgress and sendErr.
     */
    final Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
          // An error message carries no "total", so this reads as 0, but it is only used on the
          // non-error branch.
          int total = msg.getData().getInt("total");  
          boolean isErr = msg.getData().getBoolean("isErr");
          if(!isErr){
        	  // Update the progress bar  
        	  progressDialog.setProgress(total);  
          
        	  // Progress messages 1 to 4 only move the bar; 5 closes the dialog and shows the done
        	  // alert.
        	  if (total >= MAX_PROGRESS) {  
        		  // Dismiss the progress bar  
	              dismissDialog(PROGRESS_DIALOG);  

	              AlertDialog.Builder builder = new AlertDialog.Builder(p12_backup.this);
	              builder.setCancelable(false);
	              builder.setPositiveButton(getResources().getText(R.string._button_ok), new DialogInterface.OnClickListener() {
	              	public void onClick(DialogInterface dialog, int id) {
	              		
	              	}
	              });
	              
	          	if(mIsSave) 
	        		  builder.setTitle(getResources().getText(R.string.backup_dialog_save_done));
	        	  else {
	        		  // After a restore the widget is refreshed from the reloaded database.
	        		  MoneyDroidUtil.updateWidget(getBaseContext(), mDB);
	        		  builder.setTitle(getResources().getText(R.string.backup_dialog_load_done));
	        	  }
	        
	        	  AlertDialog alert = builder.create();
	        	  alert.show();
	          }  
          }  
          else {
        	  // Dismiss the progress bar  
              dismissDialog(PROGRESS_DIALOG);  

              // Any failure in either direction, including storage being removed, ends here.
              AlertDialog.Builder builder = new AlertDialog.Builder(p12_backup.this);
              builder.setCancelable(false);
              builder.setPositiveButton(getResources().getText(R.string._button_ok), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              		
              	}
              });
	        
	          	if(mIsSave) 
	        		  builder.setTitle(getResources().getText(R.string.backup_dialog_save_failed));
	        	  else
	        		  builder.setTitle(getResources().getText(R.string.backup_dialog_load_failed));
	                  	
	        	  AlertDialog alert = builder.create();
	        	  alert.show();
          }
          

        }  
      }; 
      
      /**
       * Update Save/Load bar and messages
       * 
       */
      private void updateSnLBar(){
    	  // Shows the colour bar under the chosen mode and swaps the title and alert text to match
    	  // it.
    	  if(mIsSave){
    		  mImageHBarSave.setVisibility(View.VISIBLE);
    		  mImageHBarLoad.setVisibility(View.INVISIBLE);
    		  mtvMsgTitle.setText(getResources().getText(R.string.backup_text_save_title));
    		  mtvMsgAlertTitle.setText(getResources().getText(R.string.backup_button_save));
    		  mtvMsgAlert.setText(getResources().getText(R.string.backup_msg_save_alert));
    	  } else {
    		  mImageHBarSave.setVisibility(View.INVISIBLE);
    		  mImageHBarLoad.setVisibility(View.VISIBLE);
    		  mtvMsgTitle.setText(getResources().getText(R.string.backup_text_load_title));
    		  mtvMsgAlertTitle.setText(getResources().getText(R.string.backup_button_load));
    		  mtvMsgAlert.setText(getResources().getText(R.string.backup_msg_load_alert));
    	  }
      }
      
      
      /**
       * Runs on the worker thread; the Bundle carries the step number to the UI thread handler.
       */
      private void sendProgress(Handler h, int total){
        Message msg = h.obtainMessage();  
        Bundle b = new Bundle();  
        b.putInt("total", total);  
        b.putBoolean("isErr", false);
        msg.setData(b);  
        h.sendMessage(msg); 
      }

      /**
       * Marks the message as an error so the handler shows the failed alert whatever step was
       * reached.
       */
      private void sendErr(Handler h){
        Message msg = h.obtainMessage();  
        Bundle b = new Bundle();  
        b.putBoolean("isErr", true);
        msg.setData(b);  
        h.sendMessage(msg); 
      }
      /*
       * Save data to files
       */
      private boolean saveData(Handler h) {
    	   //Check External Storage
    	   if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
    		   // Only the removed state is checked here; other storage states fall through to the
    		   // file operations and fail there.
    		   sendErr(h); 
    		   return false;
    	   }    		

           try{
        	  //create path for file
        	  String fileRoot = Environment.getExternalStorageDirectory().getPath();
        	  // Every segment but the last becomes a directory and the last is the file-name
        	  // prefix: "backup/md" creates root + "//backup" and files start with root +
        	  // "/backup/md.".
        	  String fileDirs[] = metFileLoc.getText().toString().split("/");
        	  String fileDir = fileRoot + "/";
        	  for (int i=0;i<(fileDirs.length-1);i++) {
        		  fileDir = fileDir + "/" + fileDirs[i];
        	  }
        	  //create directories
        	  File mkDir= new File(fileDir);
        	  // mkdirs creates any missing parent directories in one call.
        	  if (!mkDir.exists()) {
        		  mkDir.mkdirs();
        	  }
        	      		       		  
        	  // write data to CSV files
        	  Thread.sleep(500);
        	  sendProgress(h,1);
    		  
    		  // Tables are written one after another with no transaction, so a failure partway
    		  // leaves the earlier files already written.
    		  saveToCSV(mDB,"accounts",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,2);  
    		  
    		  saveToCSV(mDB,"categories",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,3);  
    		  
    		  saveToCSV(mDB,"transcations",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,4);  
    		  
    		  saveToCSV(mDB,"transaction_templates",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,5);
    		  
    		  return true;
           }
           catch(Exception e) { 
        	   sendErr(h);
        	   return false;
           }    
      }
    	  
      /*
       * Save a table to a CSV file
       */
      private void saveToCSV(MoneyDroidDB db, String table_name, String fileRoot) throws Exception {
    	  // Both start as null so the finally block can tell which of them were actually created.
    	  Cursor c = null;
    	  CSVWriter writer = null;
    	  try {	          
	          //Get column types
			  String[] types = db.getMeta(table_name);
	          
	          //Get data from DB
	          c = db.select(table_name, null, null);
	          // Moves to the first row before the cursor is handed to the writer.
	          c.moveToFirst();
	           
	          //save data to CSV
	          String filePath = fileRoot + "/" + metFileLoc.getText() + "." + table_name + ".csv";	          
	          // FileWriter replaces any file already at this path.
	          writer = new CSVWriter(new FileWriter(filePath));
	          writer.writeAll(c, types, true);
    		  
    	  } catch (Exception e) {
    		  throw e;
    	  } finally {
    		  // Closed on the error path too.
    		  if (writer != null) writer.close();
    		  if (c != null) c.close();
    	  }
      }
      
      /*
       * Load data from a CSV file to DB
       */
      private void loadFromCSV(MoneyDroidDB db, String table_name, String fileRoot)  throws Exception  {
    	  try {
    		  // Built the same way as in saveToCSV, so a restore with the same etFileLoc text
    		  // reads the files a backup wrote.
    		  String filePath = fileRoot + "/" + metFileLoc.getText() + "." + table_name + ".csv";
    		  
    		  //Get column type
	          String[] types = db.getMeta(table_name);
	          
	          // The whole file is read into memory and the reader is closed before any table is
	          // changed.
	          CSVReader reader = new CSVReader(new FileReader(filePath));
	          List<String[]> list = reader.readAll();
	          reader.close();
	          
	          // An empty file leaves the table untouched instead of clearing it.
	          if(list.size()>0) {
	        	  
	        	  //clear table
	        	  db.delete(table_name, null);
	        	  
	        	  // first line holds the column names
	        	  String[] columnList = list.get(0);
	          
	        	  // Starts at 1 to skip the header line of column names.
	        	  for(int i=1; i<list.size();i++){
	        		  String[] newline = list.get(i);
	        		
	        		  ContentValues args = new ContentValues();
    	              		// Cell j is converted by types[j], so the CSV columns must appear in
    	              		// the same order that getMeta returns them; a row with fewer cells
    	              		// sets only those columns.
    	              		for(int j=0; j<newline.length;j++) {
    	              			if(types[j].equalsIgnoreCase("integer")) {
    	              				// A cell that does not parse as a number throws and ends the
    	              				// whole load, which loadData then rolls back.
    	              				args.put(columnList[j], Long.parseLong(newline[j]));
    	              			} else if(types[j].equalsIgnoreCase("text")) {
    	              				args.put(columnList[j], newline[j]);
    	              			} else if(types[j].equalsIgnoreCase("real")) {
    	              				args.put(columnList[j], Double.parseDouble(newline[j]));
    	              			} else {
    	              				// Columns whose type is not integer, text or real are stored
    	              				// as empty strings.
    	              				args.put(columnList[j], "");
    	              			}
    	              		}//load a line
    	              		// Inserted row by row inside the transaction that loadData began.
    	              		db.insert(table_name, args);
	        	  }
    		  }
    	} catch(Exception e) { 
    		throw e;
    	}    
    	
      }
      
      
      /*
       * Load data from files
       */
      private boolean loadData(Handler h) {
    	  //Check External Storage
    	  if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
    		  sendErr(h);
    		  return false;
    	  }

    	  // All four tables are replaced in one transaction, so a missing file or a bad row rolls
    	  // back the tables already loaded.
    	  mDB.beginTransaction();
    	  // Each loadFromCSV clears and refills its table, and the steps run in a fixed order.
    	  try 
    	  {                
    		  //create path for file
        	  String fileRoot = Environment.getExternalStorageDirectory().getPath();

    		  // read text from file
    		  Thread.sleep(500);
        	  sendProgress(h,1);
    		  
    		  // A missing file makes FileReader throw, which jumps to the catch and leaves the
    		  // transaction unmarked.
    		  loadFromCSV(mDB,"accounts",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,2);  
    		  
    		  loadFromCSV(mDB,"categories",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,3);  
    		  
    		  loadFromCSV(mDB,"transcations",fileRoot);
    		  Thread.sleep(500);  
    		  sendProgress(h,4);  
    		  
    		  loadFromCSV(mDB,"transaction_templates",fileRoot);
    		  // Marked successful only after all four tables have loaded; the commit itself
    		  // happens in endTransaction.
    		  mDB.setTransactionSuccessful();
    		  Thread.sleep(500);  
    		  sendProgress(h,5); 

    		  // The finally block still runs endTransaction after this return, so the data is
    		  // committed after the last progress message has been posted.
    		  return true;
    	  }  
    	  catch(Exception e) { 
    		  sendErr(h);
    		  return false;
    	  } finally {
    		  // Commits if setTransactionSuccessful was reached, otherwise rolls back every table
    		  // cleared or filled in this run.
    		  mDB.endTransaction();
    	  }
      }
}
