/*
 * Saves a Bundle as a file in the application's files directory, packaged as an RxJava Action so
 * the caller chooses where it runs.
 */
package unblock.websites.proxy.browser.utils;

import io.reactivex.functions.Action;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BundleWriter implements Action {

   public final Application application;
   public final String fileName;
   public final Bundle bundle;

   // Writes the marshalled bundle into the app's files directory
   @Override
   public final void run() {
      // FileOutputStream opens without append, so an existing file of the same name is
      // overwritten.
      File file = new File(this.application.getFilesDir(), this.fileName);
      FileOutputStream stream = null;
      try {
         stream = new FileOutputStream(file);
         Parcel parcel = Parcel.obtain();
         // The bundle is flattened into a Parcel, and marshall returns its raw bytes for writing.
         parcel.writeBundle(this.bundle);
         stream.write(parcel.marshall());
         stream.flush();
         parcel.recycle();
      } catch (IOException e) {
         // Write failures are logged and not rethrown, so run never reports an error to its
         // caller.
         Log.e("FileUtils", "Unable to write bundle to storage");
      } finally {
         // The stream is handed to CommonUtils.close on every path, success or failure.
         CommonUtils.close(stream);
      }
   }

   public BundleWriter(Application application, String fileName, Bundle bundle) {
      this.application = application;
      this.fileName = fileName;
      this.bundle = bundle;
   }

}
