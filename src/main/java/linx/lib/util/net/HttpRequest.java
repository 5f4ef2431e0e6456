/*
 * Sends the app's HTTP requests and returns the response bodies as bytes or text, using
 * HttpURLConnection for plain and HTTPS URLs. The public get, post and ack entry points first
 * check network availability. post also checks PreferenceHelper.isViewDemo: in demo mode it
 * answers from Android string resources instead of the network, and otherwise it dispatches on the
 * runtime type of the content to a JSON or multipart/form-data doPost overload. Every request
 * carries the same headers, read from the static AppPreferences state. A response counts as
 * success only when it is HTTP 200 and its final host matches the requested host. Most failures
 * pass through setaLDMException, which sorts the error text into a process-wide LDMException that
 * callers can read back.
 */
package linx.lib.util.net;

import android.content.Context;
import android.net.Uri;

import br.linx.dmscore.AppPreferences;
import br.linx.dmscore.util.IOUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import linx.lib.model.Foto;
import linx.lib.model.ModoOperacao;
import linx.lib.model.avaliacaoSeminovo.Reparo;
import linx.lib.model.checkin.EvidenciaMultipart;
import linx.lib.model.checkin.PdfCheckin;
import linx.lib.util.ErrorHandler;
import linx.lib.util.LDMException;
import linx.lib.util.PreferenceHelper;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	
	/**
	 * Applied as both the connect timeout and the read timeout. The read timeout limits each wait
	 * for data, not the whole transfer, so one request can take longer than 60 s in total.
	 */
	private static final int TIMEOUT = 60000;//em milisegundos (60s)
	/**
	 * Size of the chunk used to copy a file into a multipart body, 16 × 1024 = 16384 bytes per
	 * read.
	 */
	private static final int BUFFER_SIZE = 16 * 1024;
	private static final String USER_AGENT = "RenvitroMobile/1.1";
	/**
	 * The multipart format separates header lines, blank lines and part bodies with CR LF, so
	 * every write below uses this constant rather than "\n".
	 */
	public static final String CRLF = "\r\n";
	private static final String TWO_HYPHENS = "--";
	/**
	 * Computed once when the class loads, as the hex form of the clock in milliseconds (1000 ms
	 * would give "3e8"). Every multipart request in the process shares this one value, and each
	 * Content-Type header and part delimiter must use it exactly.
	 */
	private static final String BOUNDARY = Long.toHexString(System.currentTimeMillis());
	public static final int RESPONSE_OK = 0;
	private static final BigInteger SERIAL = new BigInteger("15710699461690223414");
	/**
	 * JSON field that demo mode reads from a carregarPropostas request body to pick which canned
	 * answer to return.
	 */
	private static final String CODIGO_PROPOSTAS = "CodigoProposta";
	/**
	 * Resource name that demo mode rewrites to one of the three per-proposal resource names below.
	 */
	private static final String CARREGAR_PROPOSTAS = "carregarPropostas";
	private static final String CARREGAR_PROPOSTA_1 = "carregarProposta1";
	private static final String CARREGAR_PROPOSTA_2 = "carregarProposta2";
	private static final String CARREGAR_PROPOSTA_3 = "carregarProposta3";	
	
	static {
		disableCertificateValidation();
	}
	
	/**
	 * The network check runs before any URL is built. Its message contains "rede local", so
	 * setaLDMException records it as SEM_CONEXAO before it is thrown.
	 */
	public static byte[] get(Context context, Service.Operation operation, List<NameValuePair> parametros) throws IOException,
			NullPointerException {
		
		if(!NetworkHelper.isNetworkAvailable(context)) {
			IOException ioe = new IOException("Sem conexão com a rede local.");
			setaLDMException(context, ioe);
			throw ioe;
		}
		
		return doGet(context, operation, parametros);
	}
	
	/**
	 * Same guard as the operation-based get, but for a URL the caller has already built. No query
	 * parameters are added.
	 */
	public static byte[] get(Context context, URL url) throws IOException, NullPointerException {
		
		if(!NetworkHelper.isNetworkAvailable(context)) {
			IOException ioe = new IOException("Sem conexão com a rede local.");
			setaLDMException(context, ioe);
			throw ioe;
		}
		
		return doGet(context, url);
	}
	
	/**
	 * Demo mode skips the network check completely. In live mode the instanceof chain picks the
	 * overload from the runtime type of post_content. A null or unsupported object fails every
	 * test and ends in an IOException with no request sent. In demo mode a non-String body, null
	 * included, falls through to the resource lookup that ignores content.
	 */
	public static byte[] post(Context context, Service.Operation operation,Object post_content) throws IOException,
			NullPointerException {


		byte[] data;
		if (!PreferenceHelper.isViewDemo(context)) {

            if(!NetworkHelper.isNetworkAvailable(context)) {
                IOException ioe = new IOException("Sem conexão com a rede local.");
                setaLDMException(context, ioe);
                throw ioe;
            }

            if (post_content instanceof String)
                data = doPost(context,operation, (String)post_content);
            else if (post_content instanceof Foto)
                data = doPost(context,operation, (Foto)post_content);
            else if (post_content instanceof Reparo)
                data = doPost(context,operation, (Reparo)post_content);
            else if (post_content instanceof PdfCheckin)
                data = doPost(context,operation, (PdfCheckin)post_content);
            else if (post_content instanceof EvidenciaMultipart)
            	data = doPost(context,operation, (EvidenciaMultipart) post_content);
            else
				throw new IOException("Funcionalidade não implementada.");
        } else {
			// Only a String body is passed to the demo handler, because only its text can choose
			// among the carregarPropostas variants.
			if (post_content instanceof String)
				data = doPostDemo(context, operation, (String) post_content);
			else
				data = doPostDemo(context, operation);
		}

        return data;

    }

	/**
	 * Same as the other post, except that the caller picks the Content-Type, for example
	 * "text/plain" instead of "application/json". Only String bodies are accepted live; any other
	 * type throws before a connection opens.
	 */
	public static byte[] post(Context context, Service.Operation operation,Object post_content, String format) throws IOException,
			NullPointerException {

		byte[] data;
		if (!PreferenceHelper.isViewDemo(context)) {

			if(!NetworkHelper.isNetworkAvailable(context)) {
				IOException ioe = new IOException("Sem conexão com a rede local.");
				setaLDMException(context, ioe);
				throw ioe;
			}

			if (post_content instanceof String)
				data = doPost(context,operation, (String)post_content,format);
			else
				throw new IOException("Funcionalidade não implementada.");

		} else {
			if (post_content instanceof String)
				data = doPostDemo(context, operation, (String) post_content);
			else
				data = doPostDemo(context, operation);
		}

		return data;

	}
	
	/**
	 * Builds a string-resource name from the operation text with every "/" removed, so
	 * "/carregarPropostas" becomes "carregarPropostas". getIdentifier returns 0 when no such
	 * resource exists, and getString(0) then throws Resources.NotFoundException, which is
	 * unchecked. The resource text goes through converteResp, the same way a live JSON response
	 * does.
	 */
	private static byte[] doPostDemo(Context context, Service.Operation operation) throws IOException {
		byte[] data = null;
		String requestName = operation.toString();
		if(requestName != null) {
			requestName = requestName.replace("/", "");
			int resId = context.getResources().getIdentifier(requestName, "string",
					   context.getPackageName());
	    	return AdequacoesWSJava.converteResp(context.getResources().getString(resId).getBytes());
	    }
		return data;
	}
	
	/**
	 * Same lookup as the content-less version, except that a carregarPropostas request may first
	 * be renamed from its body.
	 */
	private static byte[] doPostDemo(Context context, Service.Operation operation, String content) throws IOException {
		byte[] data = null;
		String requestName = operation.toString();
		if(requestName != null) {
			requestName = requestName.replace("/", "");
			// Lets demo mode return a different canned proposal for each requested code instead of
			// one fixed list.
			if (requestName.equals(CARREGAR_PROPOSTAS)){
				requestName = carregarPropostasDemo (requestName, content);
			}
			int resId = context.getResources().getIdentifier(requestName, "string",
					   context.getPackageName());

		    return AdequacoesWSJava.converteResp(context.getResources().getString(resId).getBytes());
		}
		return data;
	}
	
	/**
	 * Returns the resource name to load. The name stays as given unless CodigoProposta parses to
	 * 1, 2 or 3. Example: content {"CodigoProposta":"2"} yields "carregarProposta2", and "7" keeps
	 * "carregarPropostas". A missing field or invalid JSON is printed and the name is kept. A
	 * non-numeric code makes Integer.valueOf throw NumberFormatException, which is not caught here
	 * and reaches the caller.
	 */
	private static String carregarPropostasDemo (String requestName, String content) {
		try {
			JSONObject jsonObj = new JSONObject(content);
			String codProposta = jsonObj.getString(CODIGO_PROPOSTAS);
			// An empty code would make Integer.valueOf throw, so it is checked first and keeps the
			// default name.
			if (!codProposta.isEmpty()) {
				switch (Integer.valueOf(codProposta)) {
					case 1:
						requestName = CARREGAR_PROPOSTA_1;
						break;
					case 2:
						requestName = CARREGAR_PROPOSTA_2;
						break;
					case 3:
						requestName = CARREGAR_PROPOSTA_3;
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestName;
	}
	
	/**
	 * Desabilita a verificação do certificado SSL.
	 */
	private static void disableCertificateValidation() {
		TrustManager[] trustAllCerts = new TrustManager[] {new LdmX509TrustManager()};

		 // Instala o LdmX509TrustManager em HttpsURLConnection
		LdmHostnameVerifier hostnameVerifier = new LdmHostnameVerifier();
		try {
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Tests the connection to the service's base URL and describes the result as text instead of
	 * returning a body. getResponseCode sends the request with the default GET method. The text
	 * ends in "OK" only for status 200 with an unchanged host, so a redirect to another host is
	 * reported as ERRO. Example: "HTTP Status 200 - OK: Conexão realizada com sucesso.".
	 */
	public static String ack(Context context, Service service) throws IOException {
		if(!NetworkHelper.isNetworkAvailable(context)) {	
			IOException ioe = new IOException("Sem conexão com a rede local. Confira a rede do dispositivo.");
			setaLDMException(context, ioe);
			throw ioe;			
		}
		
		HttpURLConnection connection = null;
		try {
			URL url = new URL(NetworkHelper.url(context, service));
			connection = url.getProtocol().equalsIgnoreCase("https") ? 
					(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
					
			connection.setRequestProperty("User-Agent", USER_AGENT);
			// Monitor and IdSeq are sent together, but only the IdSeq value is checked for null.
			// Monitor is then read with toString and must be non-null as well.
			if (AppPreferences.getId_seq_monitor_sql()!=null) {
				connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
				connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
			}
			
				StringBuilder mensagem = new StringBuilder();
				mensagem.append("HTTP Status ").append(connection.getResponseCode());
				if(url.getHost().equals(connection.getURL().getHost()) && connection.getResponseCode() == 200) {
					mensagem.append(" - OK: Conexão realizada com sucesso.");
				}else {
					mensagem.append(" - ERRO: ").append(connection.getResponseMessage());
				}
				return mensagem.toString();
			
		} catch (IOException e) {
			// setaLDMException returns silently when no pattern matches, which leaves the stored
			// exception unchanged. Comparing the stored instance before and after is how this code
			// tells whether a new classification was made. Only then is its hint (getDica) used as
			// the thrown message; otherwise the original message is kept.
			LDMException anterior = LDMException.getException();
			setaLDMException(context, e);
			LDMException atual = LDMException.getException();
			throw new IOException(atual != null && atual != anterior ? atual.getDica() : e.getMessage(), e); 
		}finally {
			// Runs on success and on failure alike, so the connection is released whether ack
			// returns or throws.
			if(connection != null) connection.disconnect();
		}
	}
	
	/**
	 * Logs the full stack trace, then turns the exception message into a typed LDMException by
	 * substring matching, and the first match wins. Order matters: the "DMS não informado" test
	 * that also needs "Configurações" must come before the plain one, or it could never match. A
	 * null message is treated as empty and matches nothing. A message that matches nothing leaves
	 * any earlier stored exception in place.
	 */
	public static void setaLDMException(Context context, IOException e) {
		// All three detail strings are built on every call, even when the matched error uses none
		// of them or nothing matches.
		String complExc = complementoMsgException(context);
		String complExcDms = complementoMsgExceptionDms(context);
		String complExcEndereco = complementoMsgExceptionEndereco(context);

		String excMsg = e.getMessage() != null ? e.getMessage() : "";

		IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));

		LDMException ldme = null;

		// "Connection refused" lands here and gets the host, port, HTTPS flag and DMS appended as
		// a hint to the user.
		if (excMsg.contains("refused")) {
			ldme = new LDMException(context, LDMException.Erro.CONEXAO_RECUSADA, e, complExc + complExcDms);
		} else if (excMsg.contains("No address associated with hostname")) {
			ldme = new LDMException(context, LDMException.Erro.ENDERECO_NAO_ENCONTRADO, e, complExcEndereco);
		} else if(excMsg.contains("route")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_ROTA, e, complExc + complExcDms);
		} else if(excMsg.contains("rede local")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_CONEXAO, e, null);
		} else if(excMsg.contains("DMS não informado") && excMsg.contains("Configurações")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_DMS_CONFIGURACAO, e, null);
		} else if(excMsg.contains("DMS não informado")) {
			ldme = new LDMException(context, LDMException.Erro.SEM_DMS, e, null);
		} else if(excMsg.contains("Not Found")) {
			ldme = new LDMException(context, LDMException.Erro.SERVICO_NAO_ENCONTRADO, e, complExcDms);
		}

		if(ldme == null) return;
		LDMException.setException(ldme);
	}
	
	/**
	 * Builds the current host settings block. The label reads "Endereço" when the FQDN option is
	 * on and "Endereço IP" otherwise. Example: host "srv01", port "8080", HTTPS off gives
	 * "\n\nParâmetros atuais:\nEndereço IP: srv01\nPorta: 8080\nHttps: Não".
	 */
	private static String complementoMsgException(Context context) {
		String complEnderecoIp = PreferenceHelper.isEnableFqdn(context) ? "\nEndereço: " : "\nEndereço IP: "; 
		String host = PreferenceHelper.getHost(context);
		String port = PreferenceHelper.getNetPort(context);
		String https = PreferenceHelper.isNetHttps(context) ? "Sim" : "Não";
	
		
		String complExc = "\n\nParâmetros atuais:" + complEnderecoIp + host + "\nPorta: " + port + "\nHttps: " + https;

		return complExc;
	}

	/**
	 * Adds the configured DMS on a line of its own. It is appended after the host block for the
	 * refused-connection and no-route errors, and used alone for "Not Found".
	 */
	private static String complementoMsgExceptionDms(Context context) {

		String dms = PreferenceHelper.getDevDms(context);

		String complExcDms = "\nDMS atual: " + dms;

		return complExcDms;
	}

	/**
	 * Used only when the hostname could not be resolved. It always shows the FQDN setting,
	 * whatever isEnableFqdn says, because only a name can fail to resolve.
	 */
	private static String complementoMsgExceptionEndereco(Context context) {

		String host = PreferenceHelper.getNetFqdn(context);
		String port = PreferenceHelper.getNetPort(context);
		String complExcEndereco = "\nEndereço: " + host + "\nPorta: "+ port;
		
		return complExcEndereco;
	}

	
	/**
	 * Public and without a network check, unlike get. NetworkHelper puts the operation and
	 * parameters together into the URL. On success the raw body bytes are returned without passing
	 * through converteResp, unlike the POST paths. Any other status becomes an IOException with
	 * text "http <status> - <message>".
	 */
	public static byte[] doGet(Context context, Service.Operation operation, List<NameValuePair> parametros)
			throws IOException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(NetworkHelper.url(context, operation, parametros));
			
			connection = url.getProtocol().equalsIgnoreCase("https") ? 
					(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			
			connection.setRequestProperty("User-Agent", USER_AGENT);
			// The header value is the token type and the token joined by one space, for example
			// "Bearer abc123".
			connection.setRequestProperty("Authorization",
					AppPreferences.getToken_type() + " " + AppPreferences.getToken());
			connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
			if (AppPreferences.getId_seq_monitor_sql()!=null) {
				connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
				connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
			}
			// This call sends the request and reads the status line. Headers must all be set
			// before it, because after it they can no longer be changed.
			int status = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();

			// HttpURLConnection follows redirects by default, and getURL then reports the final
			// location. Comparing hosts makes a redirect to another server fail even when that
			// server answers 200.
			if(url.getHost().equals(connection.getURL().getHost()) && status == HttpURLConnection.HTTP_OK) {
				return IOUtilities.toByteArray(connection.getInputStream());
			}else {
				IOException ioe = new IOException("http " + status + " - " + responseMessage);
				setaLDMException(context, ioe);
				throw ioe;
			}
		} catch (IOException e) {
			setaLDMException(context, e);
			throw e;
		}finally {
			if(connection != null) connection.disconnect();
		}
	}
	
	/**
	 * Same flow as the operation-based doGet, for a URL built by the caller. It is reached only
	 * through get, after the network check.
	 */
	private static byte[] doGet(Context context, URL url) throws IOException {
		HttpURLConnection connection = null;
		try {
			
			connection = url.getProtocol().equalsIgnoreCase("https") ? 
					(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			
			connection.setRequestProperty("User-Agent", USER_AGENT);
			connection.setRequestProperty("Authorization",
					AppPreferences.getToken_type() + " " + AppPreferences.getToken());
			connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
			if (AppPreferences.getId_seq_monitor_sql()!=null) {
				connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
				connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
			}
			int status = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();

			if(url.getHost().equals(connection.getURL().getHost()) && status == HttpURLConnection.HTTP_OK) {
				return IOUtilities.toByteArray(connection.getInputStream());
			}else {
				IOException ioe = new IOException("http " + status + " - " + responseMessage);
				setaLDMException(context, ioe);
				throw ioe;
			}
		} catch (IOException e) {
			setaLDMException(context, e);
			throw e;
		}finally {
			if(connection != null) connection.disconnect();
		}
	}
	
	/**
	 * Sends content as a JSON body and returns the converted response. A null content sends
	 * nothing and returns null. The body is passed through converteReq before sending and the
	 * reply through converteResp before it is returned. Any failure is classified through
	 * setaLDMException and thrown as an IOException.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, String content) throws IOException,
			NullPointerException {
		IOUtilities.logger(context, operation.toString()+"\r\n"+content);
		byte[] data = null;
		HttpURLConnection connection = null;
		DataOutputStream output = null;
		BufferedInputStream response;
		
		
		if (content != null) {

			String contentCorrigido = AdequacoesWSJava.converteReq(content);
			IOUtilities.logger(context, operation.toString()+"\r\n"+content);
			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ?
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();

				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
                connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent", USER_AGENT);
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
				// DataOutputStream.writeBytes writes only the low eight bits of each char, so the
				// server receives exactly one byte per character of contentCorrigido.
				output.writeBytes(contentCorrigido);
				// The stream is buffered, so without this flush part of the body could still sit
				// in memory when getResponseCode starts reading the reply.
				output.flush();

				int status = connection.getResponseCode();
				IOUtilities.logger(context,"responseCode: "+status);
				String responseMessage = connection.getResponseMessage();
				IOUtilities.logger(context,"responseMessage: "+responseMessage);

				if (url.getHost().equals(connection.getURL().getHost()) && status == HttpURLConnection.HTTP_OK) {
					// The timer starts after the status arrives, so the logged duration covers
					// only reading and converting the body, not the upload or the server's
					// processing.
					long duracao = (new Date()).getTime();
					response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
					String dataStr = IOUtilities.readString(data);
					duracao = (new Date()).getTime() - duracao;
					IOUtilities.logger(context, "Duração: "+(duracao)+"\r\n"+operation.toString()+"\r\n"+dataStr);
				} else {
					IOException ioe = new IOException("http " + status + " - " + responseMessage);
					setaLDMException(context, ioe);
					throw ioe;
				}
			}catch(IOException e) {
				setaLDMException(context, e);
				throw e;
			}catch(Exception e) {
				IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));
				throw new IOException(e);
			}
			finally {
				// The request stream is closed before disconnect so its buffer is released first.
				// An IOException from close replaces any exception already in flight.
				if (output != null) output.close();
				if (connection != null) connection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Identical to the JSON doPost apart from the caller-supplied Content-Type header.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, String content, String format) throws IOException,
			NullPointerException {
		IOUtilities.logger(context, operation.toString()+"\r\n"+content);
		byte[] data = null;
		HttpURLConnection connection = null;
		DataOutputStream output = null;
		BufferedInputStream response;


		if (content != null) {

			String contentCorrigido = AdequacoesWSJava.converteReq(content);
			IOUtilities.logger(context, operation.toString()+"\r\n"+content);
			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ?
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();

				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent", USER_AGENT);
				connection.setRequestProperty("Content-Type", format);
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
				output.writeBytes(contentCorrigido);
				output.flush();

				int status = connection.getResponseCode();
				IOUtilities.logger(context,"responseCode: "+status);
				String responseMessage = connection.getResponseMessage();
				IOUtilities.logger(context,"responseMessage: "+responseMessage);

				if (url.getHost().equals(connection.getURL().getHost()) && status == HttpURLConnection.HTTP_OK) {
					long duracao = (new Date()).getTime();
					response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
					String dataStr = IOUtilities.readString(data);
					duracao = (new Date()).getTime() - duracao;
					IOUtilities.logger(context, "Duração: "+(duracao)+"\r\n"+operation.toString()+"\r\n"+dataStr);
				} else {
					IOException ioe = new IOException("http " + status + " - " + responseMessage);
					setaLDMException(context, ioe);
					throw ioe;
				}
			}catch(IOException e) {
				setaLDMException(context, e);
				throw e;
			}catch(Exception e) {
				IOUtilities.logger(context, ErrorHandler.stackTraceToString(e));
				throw new IOException(e);
			}
			finally {
				if (output != null) output.close();
				if (connection != null) connection.disconnect();
			}
		}
		return data;
	}
	
	/**
	 * Uploads one photo as multipart/form-data: text fields first, then the image part if there is
	 * one, then the closing delimiter. Fields whose value is null are left out by writeFormData.
	 * The response goes through converteResp, and a non-200 status or a changed host throws after
	 * classification.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, Foto foto) throws IOException,
			NullPointerException {
		try {
			IOUtilities.logger(context, operation.toString()+"\r\n"+foto.toJsonObject().toString());
		} catch (JSONException e1) {
			IOUtilities.logger(context, operation.toString()+"\r\n"+"Erro ao logar Foto "+foto.getCaminhoFoto());
			e1.printStackTrace();
		}
		byte[] data = null;
		HttpURLConnection connection = null;
		DataOutputStream output = null;
		
		if(foto != null) {
			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ? 
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
				
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
                connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent",USER_AGENT);
				connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
				
				// The field name for the mode is the MODO key text, with every "C" removed when
				// that text ends in "C". For example "XC" would become "X".
				String modo = (StringsJson.MODO.getTexto().endsWith("C")) ? StringsJson.MODO.getTexto().replace("C", "") : StringsJson.MODO.getTexto();

				writeFormData(output, modo, foto.getModo());
				writeFormData(output, StringsJson.TIPO_FOTO.getTexto(), foto.getTipoFoto());
				// The cover flag is sent as the single letter "S" or "N".
				writeFormData(output, StringsJson.CAPA.getTexto(), foto.isCapa() ? "S" : "N");
				writeFormData(output, StringsJson.IDENTIFICADOR_VEICULO.getTexto(), foto.getIdentificadorVeiculo());
				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), foto.getCodigoFilial());

				if(foto.getModo() != "I")
					writeFormData(output, StringsJson.CAMINHO_FOTO.getTexto(), foto.getCaminhoFoto());

				// A missing or empty image URI sends the fields only, with no file part.
				if(foto.getUriImagem() != null && !foto.getUriImagem().equals(Uri.EMPTY))
					writeImageData(output, foto.getUriImagem(), foto.getNome());

				// The closing delimiter "--" + BOUNDARY + "--" marks the last part as finished.
				// Without it the server cannot tell where the multipart body ends.
				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				int status = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();

				// The second getResponseCode call returns the status already read and does not
				// send the request again.
				if(url.getHost().equals(connection.getURL().getHost()) && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedInputStream response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
				}else {
					IOException ioe = new IOException("http "+status+" - "+responseMessage); 
					setaLDMException(context, ioe);
					throw ioe;
				}
				return data;
				
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			}finally {
				if(output != null) output.close();
				if(connection != null) connection.disconnect();
			}
		}
		return data;
		
	}
	
	/**
	 * Sends a check-in PDF request as multipart with only the branch and check-in codes as text
	 * fields. No file part is written.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, PdfCheckin pdfCheckin) throws IOException,
			NullPointerException {
		try {
			IOUtilities.logger(context, operation.toString()+"\r\n"+pdfCheckin.toJson().toString());
		} catch (JSONException e1) {
			IOUtilities.logger(context, operation.toString()+"\r\n"+"Erro ao logar pdfCheckin do checkin: "+pdfCheckin.getCodigoCheckin());
			e1.printStackTrace();
		}
		byte[] data = null;
		HttpURLConnection connection = null;
		DataOutputStream output = null;
		
		if(pdfCheckin != null) {
			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ? 
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
				
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
                connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent",USER_AGENT);
				connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));

				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), pdfCheckin.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_CHECKIN.getTexto(), pdfCheckin.getCodigoCheckin());

				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();

				int status = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();

				if(url.getHost().equals(connection.getURL().getHost()) && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedInputStream response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
				}else {
					IOException ioe = new IOException("http "+status+" - "+responseMessage); 
					setaLDMException(context, ioe);
					throw ioe;
				}
				return data;
				
			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			}finally {
				if(output != null) output.close();
				if(connection != null) connection.disconnect();
			}
		}
		return data;
		
	}
	
	/**
	 * Uploads a repair item for a used-vehicle appraisal as multipart. Modes "E" and "EC" send
	 * only the identifying fields: branch, appraisal and sequence. Every other mode also sends
	 * observation, value, vehicle part and, when there is one, the image.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, Reparo reparo) throws IOException,
			NullPointerException {
		byte[] data = null;
		HttpURLConnection connection = null;
		DataOutputStream output = null;
		
		if(reparo !=null){
			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ? 
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();
				
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
                connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent",USER_AGENT);				
				connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));


				String modo = (StringsJson.MODO.getTexto().endsWith("C")) ?
						StringsJson.MODO.getTexto().replace("C", "") :
						StringsJson.MODO.getTexto();

				writeFormData(output, modo, reparo.getModo());

				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), reparo.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_AVALIACAO_SEMINOVO.getTexto(), reparo.getCodigoAvaliacaoSeminovo());
				// Numeric fields go through String.valueOf and are therefore never null, so
				// writeFormData always writes them, zero included.
				writeFormData(output, StringsJson.SEQUENCIA_REPARO.getTexto(), String.valueOf(reparo.getSequenciaReparo()));

				if(!"E".equals(reparo.getModo()) && !"EC".equals(reparo.getModo())) {
					writeFormData(output, StringsJson.OBSERVACAO.getTexto(), reparo.getObservacao());
					writeFormData(output, StringsJson.VALOR.getTexto(), String.valueOf(reparo.getValor()));
					writeFormData(output, StringsJson.CODIGO_PARTE_VEICULO.getTexto(), String.valueOf(reparo.getCodigoParteVeiculo()));

					if (reparo.getUriImagem() != null && !reparo.getUriImagem().equals(Uri.EMPTY))
						writeImageData(output, reparo.getUriImagem(), reparo.getNomeArquivo());
				}

				if(reparo.getModo() != "IC" || reparo.getModo() != "AC" || reparo.getModo() != "EC")
					writeFormData(output, StringsJson.CODIGO_ITEM_CHECKLIST.getTexto(), String.valueOf(reparo.getCodigoItemChecklist()));

				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();
				

				int status = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();
				
				if(url.getHost().equals(connection.getURL().getHost()) && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedInputStream response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
				}else {
					IOException ioe = new IOException("http "+status+" - "+responseMessage); 
					setaLDMException(context, ioe);
					throw ioe;
				}
				
				return data;
				
			}catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			}finally {
				if(output != null) output.close();
				if(connection != null) connection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Uploads a check-in evidence item as multipart. The checklist variants of include, alter and
	 * delete are sent under their base mode, and every other mode is sent unchanged. The response
	 * is converted with converteResp, and failures are classified the same way as in the other
	 * uploads.
	 */
	private static byte[] doPost(Context context, Service.Operation operation, EvidenciaMultipart evidencia)
			throws IOException, NullPointerException {
		byte[] data = null;

		HttpURLConnection connection = null;
		DataOutputStream output = null;

		if (evidencia != null) {

			try {
				URL url = new URL(NetworkHelper.url(context, operation));
				connection = url.getProtocol().equalsIgnoreCase("https") ?
						(HttpsURLConnection) url.openConnection() : (HttpURLConnection) url.openConnection();

				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoInput(true);

				connection.setDoOutput(true);
                connection.setUseCaches(false);
				connection.setRequestProperty("User-Agent",USER_AGENT);
				connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
				connection.setRequestProperty("Authorization",
						AppPreferences.getToken_type() + " " + AppPreferences.getToken());
				connection.setRequestProperty("CodUser", AppPreferences.getCod_user());
				if (AppPreferences.getId_seq_monitor_sql()!=null) {
					connection.setRequestProperty("Monitor", AppPreferences.getMonitor_sql().toString());
					connection.setRequestProperty("IdSeq", AppPreferences.getId_seq_monitor_sql().toString());
				}
				output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));

				// Example: a mode equal to INCLUIR_CHECKLIST is sent as the INCLUIR code. This
				// field uses the full MODO key text, unlike the photo and repair uploads, which
				// strip "C".
				String modo = evidencia.getMode().modo().equals(ModoOperacao.INCLUIR_CHECKLIST.modo()) ?
						ModoOperacao.INCLUIR.modo() : evidencia.getMode().modo().equals(ModoOperacao.ALTERAR_CHECKLIST.modo()) ?
						ModoOperacao.ALTERAR.modo() : evidencia.getMode().modo().equals(ModoOperacao.EXCLUIR_CHECKLIST.modo()) ?
						ModoOperacao.EXCLUIR.modo() : evidencia.getMode().modo();

				writeFormData(output, StringsJson.MODO.getTexto(), modo);

				writeFormData(output, StringsJson.CODIGO_FILIAL.getTexto(), evidencia.getCodigoFilial());
				writeFormData(output, StringsJson.CODIGO_CHECKIN.getTexto(), String.valueOf(evidencia.getCodigoCheckin()));
				writeFormData(output, StringsJson.SEQUENCIA_EVIDENCIA.getTexto(), String.valueOf(evidencia.getSequenciaEvidencia()));
				// An item code of 0 is sent as an empty string, so the field is present but blank.
				// Any other code is sent as its decimal text.
				writeFormData(output, StringsJson.CODIGO_ITEM_CHECKLIST.getTexto(), String.valueOf(evidencia.getCodigoItemChecklist() == 0 ? "" : evidencia.getCodigoItemChecklist()));

				// This tests the original mode for identity with EXCLUIR only, so an
				// EXCLUIR_CHECKLIST evidence still sends the observation, type, part and image
				// fields.
				if (evidencia.getMode() != ModoOperacao.EXCLUIR) {
					writeFormData(output, StringsJson.OBSERVACAO.getTexto(), evidencia.getObservacao());
					writeFormData(output, StringsJson.CODIGO_TIPO_VEICULO.getTexto(), String.valueOf(evidencia.getCodigoTipoVeiculo()));
					writeFormData(output, StringsJson.CODIGO_PARTE_VEICULO.getTexto(), Integer.toString(evidencia.getCodigoParteVeiculo()));

					if (evidencia.getImageUri() != null && !evidencia.getImageUri().equals(Uri.EMPTY))
						writeImageData(output, evidencia.getImageUri(), evidencia.getImageName());
				}

				output.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
				output.flush();


				int status = connection.getResponseCode();
				String responseMessage = connection.getResponseMessage();

				if (url.getHost().equals(connection.getURL().getHost()) && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedInputStream response = new BufferedInputStream(connection.getInputStream());
					byte[] dataCorrigido = IOUtilities.toByteArray(response);
					data = AdequacoesWSJava.converteResp(dataCorrigido);
				} else {
					IOException ioe = new IOException("http " + status + " - " + responseMessage);
					setaLDMException(context, ioe);
					throw ioe;
				}

				return data;

			} catch (IOException e) {
				setaLDMException(context, e);
				throw e;
			} finally {
				if (output != null) output.close();
				if (connection != null) connection.disconnect();
			}
		}

		return data;
	}
	
	/**
	 * Writes one text part: delimiter line, Content-Disposition with the field name, Content-Type
	 * text/plain, a blank line, the value and CR LF. Example: key "CodigoFilial" with value "12"
	 * produces "--B\r\nContent-Disposition: form-data; name=\"CodigoFilial\"\r\nContent-Type:
	 * text/plain\r\n\r\n12\r\n", where B is BOUNDARY. A null key or value skips the part entirely,
	 * so the server sees the field as absent.
	 */
	private static void writeFormData(DataOutputStream output, String key, String value) 
			throws IOException {
		
		if(key == null || value == null) return;
		
		output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
		output.writeBytes("Content-Disposition: form-data; name=\""+key+"\"" + CRLF);
		output.writeBytes("Content-Type: text/plain" + CRLF);
		// This blank line ends the part's headers. Without it the value would be read as another
		// header line.
		output.writeBytes(CRLF);
		output.writeBytes(value);
		output.writeBytes(CRLF);
	}
	
	/**
	 * Streams a file into a multipart part named by the IMAGEM key, always labelled image/jpeg and
	 * carrying the given filename. The file is opened from the URI's path, so a missing file
	 * throws FileNotFoundException, an IOException, before any part bytes are written. A null URI
	 * or name writes nothing.
	 */
	private static void writeImageData(DataOutputStream output, Uri photoUri, String nomeArquivo) throws IOException {
		if(photoUri == null || nomeArquivo == null) return;
		InputStream input = null;
		try {
			input = new BufferedInputStream(new  FileInputStream(photoUri.getPath()));
			output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
			output.writeBytes("Content-Disposition: form-data; name=\""+StringsJson.IMAGEM.getTexto()+"\"; " +
					"filename=\""+nomeArquivo+"\"" + CRLF);
			output.writeBytes("Content-Type: image/jpeg" + CRLF);
			output.writeBytes(CRLF);
			
			byte[] buf = new byte[BUFFER_SIZE];

            int read;
            while((read = input.read(buf)) != -1) output.write(buf, 0, read);
						
			output.writeBytes(CRLF);
		}finally {
			// The source file is closed even when a write fails, but the request stream is left
			// open for the caller to close.
			if(input != null) input.close();
		}
	}
	
	private static void writePdfData(DataOutputStream output, Uri pdfUri) throws IOException {
		if(pdfUri == null) return;
		InputStream input = null;
		try {
			input = new BufferedInputStream(new  FileInputStream(pdfUri.getPath()));
			output.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
			output.writeBytes("Content-Disposition: form-data; name=\""+StringsJson.PDF_URI.getTexto()+"\"" + CRLF);
			output.writeBytes("Content-Type: application/pdf" + CRLF);
			output.writeBytes(CRLF);
			
			byte[] buf = new byte[BUFFER_SIZE];

            int read;
            while((read = input.read(buf)) != -1) output.write(buf, 0, read);
						
			output.writeBytes(CRLF);
		}finally {
			if(input != null) input.close();
		}
	}
	
	public static BigInteger getSerial() {
		return SERIAL;
	}

	private static String readInputStream(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String decodedString;
		String val = "";
		while ((decodedString = in.readLine()) != null) {
			val += decodedString;
		}
		is.close();

		return val;
	}

	/**
	 * Sends a JSON POST to an absolute URL given by the caller and returns the converted reply as
	 * a String. Unlike post, it does no network check, applies no converteReq, sends no Monitor or
	 * IdSeq headers and records no LDMException. Every failure returns null, so a null result only
	 * signals that something failed, not what.
	 */
	public static String doPostApkKeeper(String url, String postContent) {


		HttpURLConnection connection = null;
		DataOutputStream output = null;
		String data = null;

		try {
			URL urlObj = new URL(url);

			connection = urlObj.getProtocol().equalsIgnoreCase("https") ?
								(HttpsURLConnection) urlObj.openConnection() : (HttpURLConnection) urlObj.openConnection();

			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("User-Agent",USER_AGENT);
			connection.setRequestProperty("Content-Type","application/json");
			connection.setRequestProperty("Authorization",
										  AppPreferences.getToken_type() + " " + AppPreferences.getToken());
			connection.setRequestProperty("CodUser", AppPreferences.getCod_user());


			output = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
			output.writeBytes(postContent);
			output.flush();


			int status = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();

			// The same success rule as the other requests: status 200 and the host unchanged after
			// any redirect.
			if (urlObj.getHost().equals(connection.getURL().getHost()) && status == HttpURLConnection.HTTP_OK) {
				BufferedInputStream response = new BufferedInputStream(connection.getInputStream());
				byte[] dataCorrigido = IOUtilities.toByteArray(response);
				data = IOUtilities.readString(AdequacoesWSJava.converteResp(dataCorrigido));

			} else {
				IOException ioe = new IOException("http " + status + " - " + responseMessage);

				throw ioe;
			}

			return data;

		} catch (IOException e) {

			e.printStackTrace();

			return null;

		} catch (Exception e) {

			return null;

		} finally {
			// A failure while closing the stream is printed and swallowed so that disconnect still
			// runs and the result already chosen is returned.
			try { if (output != null) output.close(); } catch (IOException e) { e.printStackTrace(); }
			if (connection != null) connection.disconnect();
		}

	}
}
