package service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.meldato.FileCopyEngine;

import hubic.Access;

import java.util.List;

/**
 * A bound service that copies files to a target folder
 */
public class FileActionService extends Service {
    /** interface for clients **/
    public class LocalBinder extends Binder {
        /**
         * Hands bound clients this service instance so they can call its methods directly.
         */
        public FileActionService getService() {
            return FileActionService.this;
        }
    }
    /** Binder returned to clients **/
    public final IBinder localBinder = new LocalBinder();

    /** Files to copy **/
    private List<String> mCopyingFiles;
    /** Target Folder **/
    private String mTarget;
    /** Files copy engine **/
    private FileCopyEngine mFileCopyEngine;

    @Override
    public void onCreate(){
    }

    /**
     * Each call overwrites the stored list, target and engine with a fresh engine, then starts
     * copying straight away.
     */
    public void setFilesToCopy(List<String> files, String target, Access acc){
        mCopyingFiles = files;
        mTarget = target;
        mFileCopyEngine = new FileCopyEngine();
        mFileCopyEngine.copy(files, target, acc);
    }

    @Override
    public void onDestroy(){
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return localBinder;
    }
}
