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
		String string = response.body().string();
		System.out.println("解析------->"+string);
		// strip the enclosing characters around the JSON payload
		string = string.length() < 2 ? "" : string.substring(1, string.length()-1);
		// A body shorter than three characters trims to empty and gives null.
		return TextUtils.isEmpty(string)?null:ResponseParser.toVirusResponse(string);
	}
	
}
