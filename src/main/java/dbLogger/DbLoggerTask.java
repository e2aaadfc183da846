/*
 * Uploads cached log rows to the logging server on the AsyncTask background thread. doInBackground
 * reads every uncommitted row and POSTs each row's JSON to serverUrl, one request at a time. It
 * flags a row as committed when the reply's "success" is true, then deletes all flagged rows at
 * the end. Rows that fail stay uncommitted and are tried again on the next commit.
 */
package dbLogger;

import android.os.AsyncTask;

import talvofen.movemyday.Model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class DbLoggerTask extends AsyncTask<Void, Void, Void> {

	/**
	 * The system property dbLogger.serverUrl replaces the built-in default address when it is set.
	 */
	public static final String serverUrl = System.getProperty("dbLogger.serverUrl", "https://logger-host.example/api/logging/");
	private static Logger logger = Logger.getLogger(DbLoggerTask.class.getName());
	
	@Override
	protected Void doInBackground(Void... params) {
		DbLoggerCache cache = DbLoggerCache.getInstance(Model.getInstance().getMainActivity());
		HashMap<Integer, String> data = cache.getUncommitedRows();
		int errors = 0;
		// HashMap iteration order is arbitrary, so rows are not necessarily sent in id order.
		for(Map.Entry<Integer, String> entry : data.entrySet()){
			boolean success = this.sendToServer(entry.getValue());

			if(success){
				cache.setRowAsCommited(entry.getKey());
			}
			else {
				errors++;
			}
			
			// errors counts every failed row, not just failures in a row. After the fifth failure
			// the loop stops, and the rows not yet sent stay uncommitted.
			if(errors >= 5){
				logger.log(Level.WARNING, "Logging stopped! Too much errors occurred.");
				break;
			}
		}
		
		if(errors > 0){
			logger.log(Level.WARNING, "Logging finished, but " + errors + " errors occurred.");
		}
		else{
			logger.log(Level.INFO, "Logging finished successfully.");
		}
		// This runs even after the loop stops early, so rows already sent in this run are still
		// removed.
		cache.clearCommitedRows();
		return null;
	}

	
	/**
	 * Returns true only when the server answers with JSON whose "success" is true. Any exception
	 * yields false, including timeouts, an error status (getInputStream throws), an unparsable
	 * body or a missing key.
	 */
	private boolean sendToServer(String jsonData){		
		try{
			// Each request builds a fresh SSLContext whose server certificate checks go to
			// DbLoggerTrustManager rather than the platform default.
			SSLContext ctx = SSLContext.getInstance("SSL");
			DbLoggerTrustManager trustManager = new DbLoggerTrustManager();
			ctx.init(null, new TrustManager[]{trustManager}, new SecureRandom());
			URL url = new URL(DbLoggerTask.serverUrl);
			HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
			httpsConnection.setSSLSocketFactory(ctx.getSocketFactory());
			// Both timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
			httpsConnection.setReadTimeout(10000);
			httpsConnection.setConnectTimeout(15000);       
			httpsConnection.setRequestMethod("POST");
			httpsConnection.setDoInput(true);
			httpsConnection.setDoOutput(true);
            httpsConnection.setRequestProperty("Accept", "application/json");
            httpsConnection.setRequestProperty("Content-type", "application/json");
			// Writing data to output stream.
			OutputStream os = httpsConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(jsonData);
			writer.flush();
			// The request body must be written and closed before getInputStream reads the reply.
			writer.close();
			os.close();
			
			InputStream result = httpsConnection.getInputStream();
			if(result != null){
				// Retrieving data from stream.
				String resultString = "";
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(result));
				String line;
				// readLine drops line breaks, so the lines of a multi-line reply are joined before
				// parsing.
				while ((line = bufferedReader.readLine()) != null) {
					resultString += line;
				}
				result.close();
				httpsConnection.disconnect();
				JSONObject jsonResult = new JSONObject(resultString);

				logger.info("ResultString: " + resultString);
								
				// getBoolean throws when "success" is missing or not a boolean, and the catch
				// below then turns that into false.
				return jsonResult.getBoolean("success");
			}

			httpsConnection.disconnect();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
