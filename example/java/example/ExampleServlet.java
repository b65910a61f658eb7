/*
 * Answers each GET in plain text: first the user that SSORemoteUser finds for the request, then
 * the result of one call to the example web service through WSClient, which is either its status
 * code and body or, when anything throws, the exception message.
 */
package example;

import com.dorviren.wssso.client.restful.WSClient;

import edu.welvivo.its.tp.cas.exclient.SSORemoteUser;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * A protected page: shows the single sign on user and calls the example web
 * service (path /{ws}/greeting, ws=hello unless given) with WSClient.
 */
public class ExampleServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("user: " + SSORemoteUser.getUser(request));
		String ws = request.getParameter("ws") == null ? "hello" : request.getParameter("ws");
		String url = "http://localhost:" + ExampleLauncher.WEB_SERVICE_PORT + "/" + ws + "/greeting";
		WSClient client = new WSClient(Protocol.HTTP);
		try {
			// checkState gets the target url and the browser's servlet request before the call is
			// made; an exception from it skips the call and is printed by the catch.
			client.checkState(url, request);
			// The Response wraps its own Request, so handle fills in the status and entity on
			// answer in place.
			Response answer = new Response(new Request(Method.GET, url));
			client.handle(answer.getRequest(), answer);
			// A call that passes prints, for example, "web service: 200 web service answer for
			// /hello/greeting"; the text is appended only when an entity is there, so an answer
			// without one prints just the code.
			out.println("web service: " + answer.getStatus().getCode()
					+ (answer.isEntityAvailable() ? " " + answer.getEntity().getText() : ""));
		} catch (Exception e) {
			out.println("web service error: " + e.getMessage());
		}
	}
}
