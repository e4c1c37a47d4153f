/*
 * Turns an upload response into a PostFileResponse by reading the whole body as text and handing
 * it to ResponseParser; the library passes the returned object to onResponse, which is why callers
 * cast it.
 */
package cln.bestclean.optimize.virus.antivirus;

import cln.bestclean.optimize.virus.antivirus.entity.PostFileResponse;
import cln.bestclean.optimize.virus.antivirus.parser.ResponseParser;

import okhttp3.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class PostFileResponseCallback extends Callback {
	
	@Override
	public Object parseNetworkResponse(Response response) throws IOException {
		return parsePostFileResponse(response);
	}
	
	public PostFileResponse parsePostFileResponse(Response response) throws IOException {
		String body = response.body().string();
		return ResponseParser.toPostFileResponse(body);
	}

}
