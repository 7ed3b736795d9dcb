package unblock.websites.proxy.browser.download;

import i.h0;
import i.x0;
import i.z0;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a successful response body to the downloader's filePath.
 */
class DownloadFileCallback implements i.q {

    final Downloader download;

    DownloadFileCallback(Downloader download) {
        this.download = download;
    }

    @Override
    public void a(i.p call, x0 response)
            throws IOException {
        try (z0 responseBody = response.b()) {
            // A failed response throws before any file is created.
            if (!response.J()) {
                throw new IOException("Unexpected code " + response);
            }

            h0 responseHeaders = response.E();
            for (int i = 0, size = responseHeaders.g(); i < size; i++) {
                System.out.println(responseHeaders.d(i) + ": " + responseHeaders.h(i));
            }

            // Concatenation gives filePath's string form; a null gives the text "null".
            String fileName = "" + download.filePath;

            File file = new File(fileName);
            InputStream is = response.b().m();
            BufferedInputStream bis = new BufferedInputStream(is);
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;

            // Copies in chunks of up to 1024 bytes until the stream returns -1.
            while ((read = bis.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
            output.close();
            bis.close();
        }
    }

    /**
     * Failures are only printed; the user sees no message.
     */
    @Override
    public void b(i.p call, IOException e) {
        e.printStackTrace();
    }
}
