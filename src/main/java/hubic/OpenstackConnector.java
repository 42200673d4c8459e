/*
 * Builds requests against one container of an account's object storage. Every request goes through
 * execute, which adds the X-Auth-Token header and turns any status outside 2xx into an
 * IOException. Listings read a plain-text body with one name per line. Downloads stream the body
 * into a local file while reporting to the progress listener and polling it. Copies are empty-body
 * PUTs that carry an X-Copy-From header. Call setRoot before any request, because every URL and
 * copy source is built from the container name.
 */
package hubic;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to one container of an account's object storage: listings, downloads and server-side
 * copies. Object names are relative to the container, without a leading "/"; folders end with "/".
 */
public class OpenstackConnector {

	/**
	 * Query that DownloadThumb appends to the object URL.
	 */
	private static final String THUMB_QUERY = "?size=128x128";

	private Access acc;
	/**
	 * Container name; it appears in every URL and in the X-Copy-From header.
	 */
	private String root;
	/**
	 * May be null; downloads then neither report progress nor can be stopped.
	 */
	private Connection.ProgressListener mListener;

	public OpenstackConnector(Access acc) {
		this.acc = acc;
	}

	public void setRoot(String container) {
		root = container;
	}

	/**
	 * Downloads report to this listener and stop when it asks them to.
	 */
	public void setProgressListener(Connection.ProgressListener listener) {
		mListener = listener;
	}

	/**
	 * The storage URL, then the container, then a trailing slash, so encoded object names can be
	 * appended directly.
	 */
	public String getFullURL() {
		return acc.getStorageUrl() + "/" + root + "/";
	}

	/**
	 * Built fresh on each call from the account's token; execute adds every pair as a request
	 * header.
	 */
	public List<NameValuePair> getAuthentificationHeaders() {
		List<NameValuePair> headers = new ArrayList<NameValuePair>();
		headers.add(new BasicNameValuePair("X-Auth-Token", acc.getToken()));
		return headers;
	}

	/**
	 * The names directly inside folder ("/" for the container's root).
	 */
	public ArrayList<String> listFolder(String folder) throws IOException {
		// With delimiter=/ the listing stops at the next "/", so a subfolder comes back once, as a
		// name ending with "/".
		return list(folder, "&delimiter=/");
	}

	/**
	 * Every file and folder under folder, at any depth.
	 */
	public ArrayList<String> listAll(String folder) throws IOException {
		return list(folder, "");
	}

	private ArrayList<String> list(String folder, String delimiter) throws IOException {
		// Drops one leading "/", so "/" becomes an empty prefix, which covers the whole container.
		String prefix = folder.startsWith("/") ? folder.substring(1) : folder;
		// Only the prefix is URL-encoded; the delimiter argument is appended as is, so it must
		// already be a valid query fragment.
		HttpResponse hr = execute(new HttpGet(getFullURL() + "?prefix=" + URLEncoder.encode(prefix, "UTF-8") + delimiter));
		ArrayList<String> names = new ArrayList<String>();
		BufferedReader rd = new BufferedReader(new InputStreamReader(hr.getEntity().getContent(), "UTF-8"));
		try {
			String line;
			// One name per line; blank lines are skipped.
			while ((line = rd.readLine()) != null) {
				if (line.length() > 0)
					names.add(line);
			}
		} finally {
			rd.close();
		}
		return names;
	}

	/**
	 * Fetches the object at path, with query (such as "?size=1920x1920") appended, into the file
	 * dest. x is not read. A failed or stopped download leaves no file at dest.
	 *
	 * @return true when the whole object was written
	 */
	public boolean DownloadFile(String path, String dest, String query, String x) {
		// Declared outside the try so that the catch can delete a partial file.
		File f = new File(dest);
		try {
			// The path is encoded segment by segment, while the query is appended raw.
			HttpResponse hr = execute(new HttpGet(getFullURL() + encode(path) + query));
			f.getParentFile().mkdirs();
			// HttpEntity reports -1 when the length is unknown; that value is passed to the
			// listener unchanged.
			long total = hr.getEntity().getContentLength();
			InputStream in = hr.getEntity().getContent();
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int read;
				while ((read = in.read(buf)) != -1) {
					// Checked before each chunk is written; the IOException sends control to the
					// catch, which deletes whatever was already written.
					if (mListener != null && mListener.hasToStop())
						throw new IOException("Download of " + path + " stopped");
					out.write(buf, 0, read);
					done += read;
					if (mListener != null)
						mListener.update((int) done, (int) total);
				}
			} finally {
				// These closes run on a normal end and on a stop alike, releasing the file and the
				// connection.
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			// Every IOException ends here: a non-2xx status from execute, a stop, or a failed
			// write. Each one returns false.
			e.printStackTrace();
			f.delete();
			return false;
		}
	}

	/**
	 * Fetches a small version of the picture at path into the file dest.
	 */
	public boolean DownloadThumb(String path, String dest) {
		// The last argument is never read and gets an empty string.
		return DownloadFile(path, dest, THUMB_QUERY, "");
	}

	/**
	 * Copies source to target inside the container, on the server; a folder is made as a folder.
	 */
	public void copy(String source, String target) throws IOException {
		HttpPut hp = new HttpPut(getFullURL() + encode(target));
		// Names the source as /container/object, so source and target are always in the same
		// container.
		hp.addHeader("X-Copy-From", "/" + root + "/" + encode(source));
		// Zero-length body; the object's content comes from the source named in X-Copy-From.
		hp.setEntity(new ByteArrayEntity(new byte[0]));
		// The response body is consumed only to release the connection; nothing in it is read.
		EntityUtils.consume(execute(hp).getEntity());
	}

	private HttpResponse execute(HttpUriRequest request) throws IOException {
		for (NameValuePair nvp : getAuthentificationHeaders())
			request.addHeader(nvp.getName(), nvp.getValue());
		// Each request gets a new DefaultHttpClient, so no connection is shared between calls.
		HttpResponse hr = new DefaultHttpClient().execute(request);
		int code = hr.getStatusLine().getStatusCode();
		// Integer division accepts every 2xx code: 201 / 100 = 2 passes, while 404 / 100 = 4
		// consumes the body and throws.
		if (code / 100 != 2) {
			EntityUtils.consume(hr.getEntity());
			throw new IOException("HTTP " + code + " for " + request.getURI());
		}
		return hr;
	}

	/**
	 * Percent-encodes each segment of an object name, keeping the "/" between them.
	 */
	private static String encode(String path) throws IOException {
		if (path.startsWith("/"))
			path = path.substring(1);
		// Limit -1 keeps trailing empty segments, so "music/" encodes back to "music/" with its
		// final slash.
		String[] segments = path.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0)
				sb.append('/');
			// URLEncoder writes a space as "+", which would mean a literal plus in a path; the
			// replace turns "song one.mp3" into "song%20one.mp3".
			sb.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
		}
		return sb.toString();
	}
}
