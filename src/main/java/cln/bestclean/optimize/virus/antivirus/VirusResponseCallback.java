package cln.bestclean.optimize.virus.antivirus;

import android.text.TextUtils;

import cln.bestclean.optimize.virus.antivirus.entity.VirusResponse;
import cln.bestclean.optimize.virus.antivirus.parser.ResponseParser;

import okhttp3.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

public abstract class VirusResponseCallback extends Callback {
	
	  @Override
	public Object parseNetworkResponse(Response response) throws IOException {  
        // The parsed VirusResponse reaches onResponse typed as Object, so callers cast it back.
        return parseVirusResponse(response);  
    }  
	  
	public VirusResponse parseVirusResponse(Response response) throws IOException {
		String body = response.body().string();
		System.out.println("解析------->"+body);
		// strip the enclosing characters around the JSON payload
		body = body.length() < 2 ? "" : body.substring(1, body.length()-1);
		// A body shorter than three characters trims to empty and gives null.
		return TextUtils.isEmpty(body)?null:ResponseParser.toVirusResponse(body);
	}
	
}
