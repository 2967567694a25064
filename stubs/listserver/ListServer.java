/*
 * Stand-in for the remote wallpaper-list server. Once serve(folder) has run, every http or https URL
 * opened in this JVM is answered from that folder: http://host/path?query reads folder/host/path, and
 * a path with no file behind it answers 404. Nothing leaves the machine.
 */
package listserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ListServer {

    private static final String ROOT = "listserver.root";

    /** Serves from folder; the folder may be changed by a later call. */
    public static void serve(File folder) {
        System.setProperty(ROOT, folder.getAbsolutePath());
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("http") && !protocol.equals("https"))
                        return null;
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            return new FileConnection(url);
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // A factory set by an earlier call reads the same property, so the new folder holds.
        }
    }

    private static class FileConnection extends HttpURLConnection {
        private final File file;

        FileConnection(URL url) {
            super(url);
            file = new File(System.getProperty(ROOT), url.getHost() + url.getPath());
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public int getResponseCode() {
            return file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }

        @Override
        public int getContentLength() {
            return file.isFile() ? (int) file.length() : -1;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return Collections.emptyMap();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
