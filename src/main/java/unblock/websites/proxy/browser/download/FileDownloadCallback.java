/*
 * OkHttp callback that saves a successful response body as directory plus file name. Non-2xx
 * responses raise IOException, each header is printed to standard output, and the body stream is
 * copied into the file in 1 KB chunks. A failure of the call itself is only printed.
 */
package unblock.websites.proxy.browser.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileDownloadCallback implements Callback {

    final String directory;
    final String fileName;

    FileDownloadCallback(DownloadController manager, String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }


    @Override
    public void onResponse(Call call, Response response)
            throws IOException {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }


            Headers responseHeaders = response.headers();
            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
            }

            // The path is plain concatenation with no separator added, so directory needs a
            // trailing slash: "/sdcard/Download/" with "a.pdf" gives "/sdcard/Download/a.pdf".
            File file = new File(this.directory + fileName);
            InputStream is = response.body().byteStream();
            try (BufferedInputStream bis = new BufferedInputStream(is);
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int read;

                // read returns -1 at end of stream; only the bytes read in each pass are written,
                // so a short last chunk adds no stale buffer data.
                while ((read = bis.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }
}
