/*
 * Starts three local HTTP servers in one process for the single sign on example: a CAS server stub
 * on 8081 with users read from stubs/users.properties, a Restlet web service on 8182 that checks a
 * WSSP header before it answers in plain text, and a Jetty web application on 8080 served from
 * example/webapp. start is synchronized and guarded by the started flag. The test classes that
 * each call it in their setup therefore share one set of servers, and after a successful start the
 * ports are not bound again in the same JVM. main starts them and prints the entry urls.
 */
package example;

import casstub.CasServerStub;

import com.dorviren.wssso.server.common.header.MultifulWSSPHeaderBuilder;
import com.dorviren.wssso.server.common.header.DefaultMultifulWSSPHeaderBuilderImpl;
import com.dorviren.wssso.server.common.service.DefaultWSSServiceImpl;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.restlet.Component;
import org.restlet.Filter;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;

/**
 * Starts the CAS server stand-in, the example web service (Restlet) and the
 * example web application (Jetty), all on this machine.
 */
public class ExampleLauncher {
	public static final int CAS_PORT = 8081;
	public static final int WEB_SERVICE_PORT = 8182;
	public static final int WEBAPP_PORT = 8080;

	/**
	 * Set only after all three servers have started; if any of them throws, it stays false and a
	 * later start call runs the whole sequence again.
	 */
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("CAS server stand-in: http://localhost:" + CAS_PORT + "/cas/login");
		System.out.println("web service:         http://localhost:" + WEB_SERVICE_PORT + "/");
		System.out.println("web application:     http://localhost:" + WEBAPP_PORT + "/protected/page");
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// The users file here and example/webapp below are paths relative to the working
		// directory, so the launcher has to run from the folder that holds stubs and example.
		new CasServerStub("stubs/users.properties").start(CAS_PORT);

		Component component = new Component();
		// Listening on "localhost" only, so the service can be reached from this machine alone.
		component.getServers().add(Protocol.HTTP, "localhost", WEB_SERVICE_PORT);
		Restlet answer = new Restlet() {
			@Override
			public void handle(Request request, Response response) {
				response.setEntity("web service answer for " + request.getResourceRef().getPath(), MediaType.TEXT_PLAIN);
			}
		};
		// Every request first passes beforeHandle, which builds a WSSP header from the Restlet
		// request and hands it to DefaultWSSServiceImpl. Returning CONTINUE lets answer run; a
		// RuntimeException becomes a 401 whose reason is the exception message, and STOP keeps
		// answer from running. A request to /hello/greeting that passes gets the body "web service
		// answer for /hello/greeting".
		component.getDefaultHost().attach(new Filter(component.getContext().createChildContext(), answer) {
			@Override
			protected int beforeHandle(Request request, Response response) {
				MultifulWSSPHeaderBuilder builder = new DefaultMultifulWSSPHeaderBuilderImpl();
				builder.setWSSPStream(request);
				try {
					DefaultWSSServiceImpl.getInstance().doService(builder.getWSSPHeader());
					return CONTINUE;
				} catch (RuntimeException e) {
					response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED, e.getMessage());
					return STOP;
				}
			}
		});
		component.start();

		Server jetty = new Server(new InetSocketAddress("localhost", WEBAPP_PORT));
		// Context path "/" makes the web application's own paths the public ones, for example
		// /protected/page.
		jetty.setHandler(new WebAppContext("example/webapp", "/"));
		jetty.start();
		started = true;
	}
}
