/*
 * Serves a domain list read line by line from a local file, wrapped in a Single, and fingerprints
 * that same file as an uppercase hex MD5 digest.
 */
package unblock.websites.proxy.browser.domains

import io.reactivex.Single

import unblock.websites.proxy.browser.log.Logger

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.security.MessageDigest

class DomainListSource(private val logger: Logger, private val file: File) : DomainSource {

    override fun fetchDomains(): Single<HostsResult> = Single.create<HostsResult> { emitter ->
        val domains: List<String> = file.readLines()
        // Each line of the file becomes one entry, empty lines included, so a file of three lines
        // yields a list of three domains.
        emitter.onSuccess(HostsResult.Success(domains))
    }.onErrorResumeNext { Single.error<HostsResult>(it) }

    @Throws(FileNotFoundException::class)
    override fun computeMd5(): String {
        val inputStream: InputStream = FileInputStream(file);
        var result : String = ""
        try {
            val buffer = ByteArray(1024)
            val complete: MessageDigest = MessageDigest.getInstance("MD5");
            var numRead: Int;
            do {
                numRead =inputStream.read(buffer);
                if(numRead > 0){
                    complete.update(buffer, 0, numRead);
                }
            } while(numRead != -1);
            val md5Bytes = complete.digest();
            for (i in md5Bytes) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading one, so
                // byte 0x0A yields "0a" rather than "a" and every byte contributes exactly two
                // characters.
                result += Integer.toString((i.toInt() and 0xff) + 0x100, 16).substring(1)
            }
        } catch(e : Throwable){
            e.printStackTrace();
        } finally {
            inputStream.close();
        }
        return result.uppercase();
    }
}
