/*
 * Runs one export on a background thread with AsyncTask. The file, if there is one, is turned into
 * a file Uri. The message, Uri, bitmap and options go to the manager's shareVia, whose Integer
 * result is passed to the callback on the main thread. A cancelled task reports 3 instead. The
 * callback is cleared after its one call.
 */
package com.renreria.bambooloop.export;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;

import java.io.File;

final class ExportTask extends AsyncTask {

    //
    //	data
    //
	private File file;
	private Bitmap bitmap;
	private ExportManager manager;
	private ExportOptions options;
	private Message message;
	private Consumer<Integer> callback;
	
	//
	//	methods
	//
	@Override
	protected final Object doInBackground(Object[] args) {
        Uri uri = null;
		if (file != null) {
            // Without a file, shareVia gets a null Uri.
            uri = Uri.fromFile(file);
		}
		
		// The returned value must be an Integer, because onPostExecute casts it.
		return manager.shareVia(message, uri, bitmap, options);
    }

    @Override
    protected final void onCancelled() {
    	super.onCancelled();
    	// 3: export cancelled
    	callback.call(3);
    	// AsyncTask runs either onCancelled or onPostExecute, not both, so the callback is called
    	// once and then released.
    	callback = null;
    }
	
    @Override
    protected final void onPostExecute(Object obj) {
    	Integer result = (Integer) obj;
		// Delivered after the base call, on the main thread.
		super.onPostExecute(result);
		
		// pass final result
		callback.call(result);
		callback = null;
	}
	
    //
    //	constructor
	//
	public ExportTask(ExportManager manager, Message msg, File file, Bitmap bitmap, LoopHost host, ExportOptions options, Consumer cb) {
		this.manager = manager;
		this.options = options;
		this.file = file;
		this.message = msg;
		this.callback = cb;
		this.bitmap = bitmap;
	}
	
}
