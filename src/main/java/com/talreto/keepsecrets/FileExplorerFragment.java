/*
 * Lets the user browse external storage, or the filesystem root when storage is not mounted, and
 * encrypt, decrypt, open, share or delete the listed entries. getDir loads a directory on a
 * background thread and posts the path label, up button, empty label and sorted rows back to the
 * UI thread. Taps and the context menu look up arrayFile by row position, so the rows must match
 * the last completed load. Encrypt and decrypt requests go through createCryptDialog, which
 * collects the key, then cryptOperation, which derives the output path and hands the work to
 * Encriptador. Up, back and reload navigation all depend on myCurrentPath.
 */
package com.talreto.keepsecrets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileExplorerFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView myPath,empty;
	private ImageView btHome,btUp;
	/**
	 * Path of external storage, used as the home folder by the start-up load and the home button.
	 */
	private String sd = Environment.getExternalStorageDirectory().getPath();
    /**
     * At this exact path the up button is hidden and back finishes the activity.
     */
    private String root="/";
    ArrayList<File> arrayFile;
    private ListView list;
    ListFileAdapter fileAdapter;
    /**
     * Written by getDir on its worker thread, and by up and back just before they reload; without
     * storage it briefly holds "No SD" until getDir(root) sets it to "/".
     */
    private String myCurrentPath;
    private ProgressDialog pd=null;
    /**
     * Stays true until the first getDir run creates the list and the adapter.
     */
    private boolean first;
    /**
     * Menu item ids added in onCreateContextMenu and dispatched in onContextItemSelected; the
     * values must stay distinct so the switch can tell them apart.
     */
    private final int CONST_OPEN_FOLDER=0;
    private final int CONST_DECRYPT=1;
    private final int CONST_ENCRYPT=2;
    private final int CONST_DELETE_ENCRYPT=3;
    private final int CONST_DELETE_DECRYPT=4;
    private final int CONST_OPEN_DECRYPT=5;
    private final int CONST_SHARE=6;
    private final int CONST_FOLDER_ENCRYPT=7;
    private final int CONST_DECRYPT_FOLDER=8;
    /**
     * Kept in a field so the OK and Cancel listeners can dismiss it; each createCryptDialog call
     * replaces it.
     */
    Dialog dialogCrypt;
    
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    //get our root view
	    View view = inflater.inflate(R.layout.activity_file_explorer, container, false);
	   
	    myPath = (TextView)view.findViewById(R.id.path);
	    empty = (TextView)view.findViewById(R.id.empty);
	    list = (ListView)view.findViewById(R.id.list);
	    btHome = (ImageView) view.findViewById(R.id.btHome);
	    btUp = (ImageView)view.findViewById(R.id.btUp);
	    btHome.setOnClickListener(this);
	    btUp.setOnClickListener(this);
	    // Must be set before the first getDir so that load builds the adapter.
	    first=true;
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	      getDir(sd);
		} else {
			myCurrentPath = "No SD";
			// Without mounted storage the listing starts at "/", where there is no parent to go up
			// to.
			btUp.setVisibility(View.INVISIBLE);
			myPath.setText((getString(R.string.location)) + ": " + getString(R.string.no_sd));

			getDir(root);
		}
	   
	   // A long press on a row builds its menu in onCreateContextMenu.
	   this.registerForContextMenu(list);
	   list.setOnItemClickListener(this);
	    //return the root view
	    return view;
	  }
	 
	 
	 public void getDir(final String dirPath) {
		  
			// The progress dialog stays up until the worker thread reaches its final dismiss.
			pd = ProgressDialog.show(getActivity(), "",getString(R.string.loading)+"...");


			Thread thread = new Thread(new Runnable() {
					  @Override
					  public void run() {
					    // Set before listing, so up and back work from this path even while rows
					    // are still loading.
					    myCurrentPath = dirPath;
					    if(dirPath.equals(root))
					    	getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									   btUp.setVisibility(View.INVISIBLE);
									
								}
					    		
					    	});
					    else
					    	getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
					    		 btUp.setVisibility(View.VISIBLE);
					    		 
								}
					    	});
					    
					    
					    getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								myPath.setText((getString(R.string.location)) + ": " + dirPath);
							
							}
				    		
				    	});
					    
					    
					    File f = new File(dirPath);
					    File[] files = f.listFiles();
					    // A folder that cannot be listed shows as empty.
					    if(files==null)
					    	files=new File[0];
					    if(files.length==0)
					    {
					    	getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
								empty.setVisibility(View.VISIBLE);
								
							}
								
								
					    	});
					    	
					    }
					    else
					    	getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
								empty.setVisibility(View.GONE);
								}
					    	});
					   
					    
						 // The first load creates the list and adapter. Every load clears and
						 // refills the same list on the UI thread, because the adapter holds this
						 // instance; assigning a new list would leave the adapter showing stale rows.
						 if(first)
						 arrayFile=new ArrayList<File>();
						 // The copy is filled and sorted off the UI thread, so the UI thread only
						 // swaps the contents of arrayFile.
						 final ArrayList<File> loaded=new ArrayList<File>();
					    
						 for(int i=0;i<files.length;i++)
							loaded.add(files[i]);
						 
						// FileComparator puts folders before files and then orders by name.
						Collections.sort(loaded,new FileComparator());
						 
					    if(first)
					    {
					      fileAdapter = new ListFileAdapter(getActivity(),R.layout.row,arrayFile);
					      first=false;
					    }
					    getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								 arrayFile.clear();
								 arrayFile.addAll(loaded);
								 // The first completed load attaches the adapter; later loads only
								 // notify it of the new contents.
								 if (list.getAdapter()== null) {
									 list.setAdapter(fileAdapter);    
								    }
								    else{    
								       fileAdapter.notifyDataSetChanged();
								     }
								
							}
				    		
				    	});
					    pd.dismiss();
					  }
			
			});
					 
			thread.start();
				 
	  }
	 
	 
		/**
		 * Returns the free bytes on external storage.
		 */
		public long FreeMemory() 
		{ 	   
		 
			StatFs stat = 
			new StatFs(Environment.getExternalStorageDirectory 
			().getAbsolutePath()); 
			// The cast makes the multiplication happen in long: 3,000,000 blocks × 4096 bytes =
			// 12,288,000,000, which is larger than the int maximum.
			return (long) stat. getAvailableBlocks() * stat. 
			getBlockSize();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes arrayFile directly, so which file it picks depends on the sort order of
		// the last load.
		final File file = arrayFile.get(position);
		 if (file.isDirectory())
		    {
		      // Unreadable folders produce a warning dialog instead of a reload.
		      if(file.canRead())
		        getDir(file.getAbsolutePath());
		      else
		      {
		        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.warning).setTitle("["+file.getName()+"] "+getString(R.string.folder_no_read))
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		            {
		              @Override
		              public void onClick(DialogInterface dialog, int which) 
		              {        
		                 dialog.dismiss();     
		              }
		        }).show();
		      }
		    }
		    else
		    {
		      // Only writable files get the crypt dialog; any other file only gets a toast.
		      if(file.canWrite())
		      {
		        
		        // The extension includes the dot and is cut at the last dot in the full path:
		        // "/sdcard/report.pdf.crypt" gives ".crypt" and opens file decryption, ".fcrypt"
		        // opens folder decryption, and anything else, including a name with no dot, opens
		        // encryption.
		        final int lastDot = file.getAbsolutePath().lastIndexOf(".");
		        String extension="no extension";
		        if(lastDot!=-1)
		          extension = file.getAbsolutePath().substring(lastDot);
		        if(extension.equals(".crypt"))
		          createCryptDialog(file,false,false);
		        else if(extension.equals(".fcrypt"))
		          createCryptDialog(file,false,true);
		        else
		          createCryptDialog(file,true,false);
		      }
		      else
		      {
		        Toast t=Toast.makeText(getActivity(), getString(R.string.no_permission),Toast.LENGTH_SHORT);
		        t.show();
		      }    
		      
		    } 
	}

public void onBackPressed() 
{
	
	  
	  // Back exits at "/" or when storage is not mounted; otherwise it loads the parent, e.g.
	  // "/sdcard/Music" goes to "/sdcard".
	  if (myCurrentPath.equals(root) ||Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)==false) {
		// IF YOU PRESSED BACK FROM THE ROOT WE WILL EXIT THE APLICATION
		getActivity().finish();
	}
	else
	{
	File f = new File(myCurrentPath);
	myCurrentPath=f.getParent();
	getDir(f.getParent());
	}
}
	



/**
 * Shows a one-button warning dialog with the given title and message.
 */
public void createAlertDialog(String title,String message)
{
	 AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	  alertDialog.setTitle(title);
	  alertDialog.setMessage(message);
	  alertDialog.setButton("OK", new DialogInterface.OnClickListener()        
	  {          
	        public void onClick(DialogInterface dialog, int which)          
	        {         
	        	dialog.dismiss();                        
	        } 
	            
	  });
	  alertDialog.setIcon(R.drawable.warning);
	  alertDialog.show(); 
}

public void onClick(View v) {
	switch(v.getId())
	{
	// Home does nothing while storage is not mounted.
	case R.id.btHome:
		//IF WE HAVE SD, WE SET SD CARD AS HOME
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			getDir(sd);
		break;
	case R.id.btUp:
		// The up button is hidden at "/", so it is only pressed when the current path has a
		// parent.
		File f = new File(myCurrentPath);
		myCurrentPath=f.getParent();
		getDir(f.getParent());
		break;
	}
}



public boolean onContextItemSelected(MenuItem item)
{
	 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	 // The long-pressed row becomes an index into arrayFile through the adapter's item id for that
	 // position.
	 int id = (int)fileAdapter.getItemId(info.position);
	 final File f = arrayFile.get(id);
	 boolean returnValue = true;
	 switch (item.getItemId()) 
	 {
	     case CONST_OPEN_FOLDER:
	    	 getDir(f.getAbsolutePath());

	         break;
	     // Decrypting a .crypt file opens the dialog without the write check that encryption
	     // makes.
	     case CONST_DECRYPT:
	    	 createCryptDialog(f,false,false);
	    	
             break;
	     case CONST_ENCRYPT:
             if(f.canWrite())
            	createCryptDialog(f,true,false);
             else
             {
            	 Toast t=Toast.makeText(getActivity(), getString(R.string.no_permission), Toast.LENGTH_SHORT);
                 t.show();
             }          
	 
	    	 break;
	     // Both delete ids lead to the same confirmation dialog after the same write check.
	     case CONST_DELETE_ENCRYPT:
	    	 if(f.canWrite())
	         {
	              createAlertDelete(f);
	         }
	          else
	          {
	              Toast t=Toast.makeText(getActivity(), getString(R.string.no_permission),Toast.LENGTH_SHORT);
	              t.show();
	          }   
	         break;
	     case CONST_DELETE_DECRYPT:
	    	 if(f.canWrite())
		      {
		            createAlertDelete(f);
		      }
		      else
		      {
		            Toast t=Toast.makeText(getActivity(), getString(R.string.no_permission),Toast.LENGTH_SHORT);
		            t.show();
		      }   
		      break;
	     case CONST_OPEN_DECRYPT:
	    	 try
             {

               Uri uri=Uri.fromFile(f);

               Intent intent = new Intent(Intent.ACTION_VIEW);
               String mime ="*/*";    
           
               MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
               if (mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())))
               mime = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
               intent.setDataAndType(uri,mime);

                 // When no installed app can view the type, ActivityNotFoundException is caught
                 // and a toast is shown.
                 startActivity(intent);
             } 
             catch (ActivityNotFoundException e) 
             {
            	 Toast t=Toast.makeText(getActivity(), getString(R.string.no_app),Toast.LENGTH_SHORT);
                 t.show();
             } 
         break;
	     case CONST_SHARE:
	    	 	  // The file URI goes out as EXTRA_STREAM with the same MIME lookup used for
	    	 	  // opening.
	    	 	  Uri uri = Uri.fromFile(f);

	    	 	  Intent intent = new Intent(Intent.ACTION_SEND);
	    	 	  String mime = "*/*";
	    	 	  MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	    	 	  if (mimeTypeMap.hasExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())))
	    	 	  mime = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	    	 	  intent.setType(mime);
	    	 	  intent.putExtra(Intent.EXTRA_STREAM, uri); 
	    	 	  startActivity(intent); 
	    	 	
		    	  break;
	     case CONST_FOLDER_ENCRYPT:
	    	 // An empty folder is refused with a toast instead of opening the encrypt dialog.
	    	 if(f.listFiles().length==0)
		     {
		          Toast t=Toast.makeText(getActivity(), getString(R.string.empty_folder), Toast.LENGTH_SHORT);
		          t.show();
		     }
		     else
		     createCryptDialog(f,true,true);
		      break;
	     case CONST_DECRYPT_FOLDER:
	    	 createCryptDialog(f,false,true);
		     
		      break;
	     default:
	    	 // Ids this switch does not handle are passed to the superclass.
	    	 returnValue = super.onContextItemSelected(item);
	    	 break;
	    }
	
	 return returnValue;
}


public void createAlertDelete(final File f)
{
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setTitle(getString(R.string.delete));
    alertDialog.setMessage(getString(R.string.sure)+" \""+f.getName()+"\"?");   
    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()        
    {          
        public void onClick(DialogInterface dialog, int which)          
        {          
            // The parent is captured first, so the containing folder is reloaded whether or not
            // the delete succeeded.
            String dir = f.getParent();
            if(!f.delete())
            {
                Toast t=Toast.makeText(getActivity(), getString(R.string.no_permission),Toast.LENGTH_SHORT);
                t.show();
            }
            getDir(dir);
 			dialog.dismiss();
        }          
    });   
    alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()        
    {          
        @Override
        public void onClick(DialogInterface dialog, int which)          
        {           
            dialog.dismiss();   
        }          
    });
    alertDialog.setIcon(R.drawable.warning);
    alertDialog.show();
}
//GENERATE CONTEXT MENU
public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
{

    // Items depend on the entry: a readable folder gets open and encrypt, an unreadable folder
    // gets no items, ".crypt" gets decrypt, delete and share, ".fcrypt" gets folder decrypt,
    // delete and share, and any other file gets encrypt, open, delete and share.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int position = info.position;
    File f =arrayFile.get(position);
    
    if (f.isDirectory())
    {
      if(f.canRead()){
       	 menu.setHeaderTitle(getString(R.string.options)); 
         menu.add(0,CONST_OPEN_FOLDER, 0, getString(R.string.open)); 
       	 menu.add(0,CONST_FOLDER_ENCRYPT, 0, getString(R.string.button_encrypt)); 
      }
       
    }
    else
    {
      menu.setHeaderTitle(getString(R.string.options));  
      final int lastDot = f.getAbsolutePath().lastIndexOf(".");
      String extension="no extension";
      if(lastDot!=-1)
        extension = f.getAbsolutePath().substring(lastDot);
      if(extension.equals(".crypt"))
      {
        menu.add(0,CONST_DECRYPT, 0, getString(R.string.button_decrypt));           
        menu.add(0,CONST_DELETE_ENCRYPT, 0, getString(R.string.delete)); 
        menu.add(0,CONST_SHARE, 0, getString(R.string.button_share));
      }
      else if(extension.equals(".fcrypt"))
      {
        menu.add(0,CONST_DECRYPT_FOLDER, 0, getString(R.string.button_decrypt));           
        menu.add(0,CONST_DELETE_ENCRYPT, 0, getString(R.string.delete)); 
        menu.add(0,CONST_SHARE, 0, getString(R.string.button_share));
      }
      else
      {
        menu.add(0,CONST_ENCRYPT, 0, getString(R.string.button_encrypt));                          
        menu.add(0,CONST_OPEN_DECRYPT, 0, getString(R.string.open));       
        menu.add(0,CONST_DELETE_DECRYPT, 0, getString(R.string.delete));
        menu.add(0,CONST_SHARE, 0, getString(R.string.button_share));

      }    
    }
    
  }


/**
 * The encrypt and folder flags choose the texts shown here and which cryptOperation branch runs
 * later.
 */
public void createCryptDialog(final File f,final boolean encrypt,final boolean folder)
{
   dialogCrypt = new Dialog(getActivity());
    dialogCrypt.requestWindowFeature(Window.FEATURE_NO_TITLE);
   dialogCrypt.setContentView(R.layout.crypt_dialog);
  //text title
   TextView t = (TextView)dialogCrypt.findViewById(R.id.txTitle);
  //text duplicate file
  TextView tDuplicate = (TextView)dialogCrypt.findViewById(R.id.txDuplicate);
  //checkbox for remove file
  CheckBox checkD = (CheckBox)dialogCrypt.findViewById(R.id.chDelete);
  if(encrypt)
  {
    if(folder)
    {
      t.setText(getString(R.string.text_encrypt_folder)); 
      checkD.setText(getString(R.string.delete_folder));
    }
    else
    t.setText(getString(R.string.text_encrypt_file));
  }
  else
  {
    if(folder)
      t.setText(getString(R.string.text_decrypt_folder));
    else
      t.setText(getString(R.string.text_decrypt_file));
    checkD.setText(getString(R.string.delete_file));
  }
  
  // A warning appears when the output path already exists, but the user can still go ahead.
  if(checkFileExists(f, encrypt))
  {
    tDuplicate.setText(getString(R.string.file_exists));
    tDuplicate.setVisibility(View.VISIBLE);
  }
  
  final EditText inputKey = (EditText)dialogCrypt.findViewById(R.id.etKey);
  final EditText inputKeyConfirm = (EditText)dialogCrypt.findViewById(R.id.etKeyConfirm);
  // Only encryption asks for the key twice; decryption takes the first entry as it is.
  if(!encrypt)
    inputKeyConfirm.setVisibility(View.GONE);
   final CheckBox checkDelete = checkD;
     Button buttonOk = (Button)dialogCrypt.findViewById(R.id.btOk);
     Button buttonCancel = (Button)dialogCrypt.findViewById(R.id.btCancel);
     
     
     
     
   buttonOk.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v) {
         	 String value = inputKey.getText().toString();
                if(value.length()==0)
                {
               	Toast t=Toast.makeText(getActivity(), getString(R.string.insert_key)+"!", Toast.LENGTH_SHORT);
                t.show();
                }
                else if((encrypt && inputKeyConfirm.getText().toString().equals(value))||(!encrypt))
                {
                	// The dialog closes only when the key is not empty and, for encryption, both
                	// fields match; "abc" against "abd" shows the check-key toast and the dialog
                	// stays open.
                	dialogCrypt.dismiss();
                  if(folder)
                  {
                   if(checkDelete.isChecked())
                      cryptOperation(f, encrypt, value, true,true);
                   else
                      cryptOperation(f, encrypt, value, false,true);
                }
                  else
                  {
                	  if(checkDelete.isChecked())
                		  cryptOperation(f, encrypt, value, true,false);
                	  else
                		  cryptOperation(f, encrypt, value, false,false);
                  }
                }
                else
                {
               	Toast t=Toast.makeText(getActivity(), getString(R.string.check_key), Toast.LENGTH_SHORT);
                t.show();
                }
              
          }
       });
   buttonCancel.setOnClickListener(new View.OnClickListener()
   {
      @Override
                 public void onClick(View v) 
      {
                    dialogCrypt.dismiss();
                 }
   });
   
     dialogCrypt.show(); 
}

private void cryptOperation(File file, boolean encrypt,String key,boolean delete,boolean folder)
{
 
 // Encriptador receives the key, the host activity and this fragment.
 Encriptador enc = new Encriptador(key,getActivity(),this);
  if(encrypt==false)
  {
    // Decryption drops the last extension: "/sdcard/notes.txt.crypt" becomes "/sdcard/notes.txt",
    // and the folder archive "/sdcard/Photos.fcrypt" becomes "/sdcard/Photos.zcrypt".
    int lastDot = file.getAbsolutePath().lastIndexOf(".");
    if(folder)
      enc.decryptFolder(file.getAbsolutePath(), file.getAbsolutePath().substring(0,lastDot)+".zcrypt", delete);
    else
      enc.decryptFile(file.getAbsolutePath(), file.getAbsolutePath().substring(0,lastDot), delete);
      
   }
  else
  {
    // Encryption appends ".fcrypt" for folders and ".crypt" for files, e.g. "/sdcard/Photos"
    // becomes "/sdcard/Photos.fcrypt".
    if(folder)
      enc.encryptFolder(file.getAbsolutePath(), file.getAbsolutePath()+".fcrypt", delete);
    else
      enc.encryptFile(file.getAbsolutePath(), file.getAbsolutePath()+".crypt", delete);
  }
}

/**
 * For encryption, checks the name with the suffix added; for decryption, checks the path with its
 * last extension removed, e.g. "/sdcard/notes.txt.crypt" checks "/sdcard/notes.txt".
 */
public boolean checkFileExists(File f,boolean encrypt)
{
  boolean exists=false;
  File fCheck;
  if(encrypt)
  {
    if(f.isDirectory())
      fCheck = new File(f.getAbsolutePath()+".fcrypt");
    else
      fCheck = new File(f.getAbsolutePath()+".crypt");
    exists=fCheck.exists();
  }
  else
  {
    int lastDot = f.getAbsolutePath().lastIndexOf(".");
    fCheck = new File(f.getAbsolutePath().substring(0,lastDot));
    exists=fCheck.exists();
  }
  return exists;
   
  
}


public Activity getAct()
{
   return getActivity();
}
/**
 * Sorts folders before files, then by String.compareTo on the names, which is case-sensitive:
 * "Zeta" comes before "alpha" because 'Z' (90) is less than 'a' (97).
 */
private class FileComparator implements Comparator<File>{
    public int compare(File f1, File f2) {
        if(f1.isDirectory() && !f2.isDirectory()){
            // Show directories above files
            return -1;
        }
        if(!f1.isDirectory() && f2.isDirectory()){
            // Show directories above files
            return 1;
        }
        return	f1.getName().compareTo(f2.getName());
    }
}

	
}
