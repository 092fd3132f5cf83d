import com.ht.commons.http.HttpRequest;

import java.io.File;

/**
 * Downloads a URL into a file with HttpRequest. After the build:
 * java -cp target/classes example/Download.java <url> <file>
 */
public class Download {

    public static void main(String[] args) {
        // args[0] is the URL and args[1] the target file.
        HttpRequest request = HttpRequest.get(args[0]);
        request.receive(new File(args[1]));
        System.out.println(request);
        System.out.println("Status: " + request.code());
        System.out.println("Content length: " + request.contentLength());
    }
}
