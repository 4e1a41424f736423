// Stand-in for the app's own server: a file part of a multipart/form-data request.
package server;

public class Upload {

    public final String name;
    public final byte[] bytes;

    public Upload(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }
}
