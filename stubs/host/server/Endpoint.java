// Stand-in for the app's own server: one endpoint under /api/<name>.
package server;

public interface Endpoint {

    Reply handle(Request req) throws Exception;
}
