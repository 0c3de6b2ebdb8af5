/*
 * Resolves the URL for a named API by fetching a signed policy from a policy server and reading a
 * URL list out of it. pickUrl calls fetchPolicy, which builds a PolicyRequest from client and
 * device details, sends it through the shared Volley queue as a NaviRequest and blocks up to 10
 * seconds for the reply. resolveUrl then checks the policy's SHA1withRSA signature against the key
 * in a bundled certificate and only then parses the signed bytes as an ApiGroupList for
 * findUrlForApi, which probes candidate URLs of names in retryApis before accepting them.
 * NaviRequest encodes and block-encrypts the request body, reverses that on the reply and caches a
 * successful reply for 24 hours.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import app.ads.PolicyProto.Api;
import app.ads.PolicyProto.ApiGroup;
import app.ads.PolicyProto.ApiGroupList;
import app.ads.PolicyProto.ClientInfo;
import app.ads.PolicyProto.DeviceInfo;
import app.ads.PolicyProto.PolicyRequest;
import app.ads.PolicyProto.PolicyResponse;

/**
 * api请求帮助类，对volley的封装
 */
public final class ApiClient {
    private static final String TAG = "ApiClient";

    /**
     * 对一些重要的请求，需要一些更可靠的机制，所以对这些请求重试
     */
    private static Set<String> retryApis = new HashSet<String>();

    static {
        // "get_policy" is the only name that makes findUrlForApi probe a URL before returning it.
        retryApis.add("get_policy");
    }

    /**
     * Blocks the calling thread for the policy fetch (up to 10 s) and, for retry APIs, for probes
     * and sleeps. The result is "" when the fetch or the signature check fails, and can be null
     * when the policy verifies but holds no usable entry for apiName.
     */
    public static String pickUrl(Context context, String apiName) {
        // Returned unchanged when fetchPolicy yields null after a timeout or error.
        String apiUrl = "";

        // 调用ApiServer获取策略
        PolicyResponse policy = fetchPolicy(context);
        if (policy != null) {
            apiUrl = resolveUrl(context, policy, apiName);
            Log.d(TAG, "pick url apiName "+  apiName + " url " + apiUrl);
        }
        return apiUrl;
    }

    /**
     * 解析策略，获取apiName对应的url
     */
    private static String resolveUrl(Context context, PolicyResponse policy, String apiName) {
        try {
            // Only signType 1 is handled; any other value falls through to "".
            if (policy.signType == 1) {
                // The certificate is read from assets on every call; parseCertificate closes the
                // stream.
                X509Certificate rootPublicKeyCert = parseCertificate(context.getAssets().open("lbesec.pem"));
                byte[] signData = policy.data;
                PublicKey policySignPub = rootPublicKeyCert.getPublicKey();

                // 直接验证策略签名
                byte[] signature = policy.signature;
                // Re-encodes the certificate key and regenerates it as an RSA key; a non-RSA key
                // makes generatePublic throw, and the catch below turns that into "".
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(policySignPub.getEncoded());
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey pubKey = keyFactory.generatePublic(keySpec);
                Signature signVerifier = Signature.getInstance("SHA1withRSA");
                signVerifier.initVerify(pubKey);
                signVerifier.update(signData);
                // The signature covers policy.data exactly, and only after it verifies are those
                // same bytes parsed, so altered or unsigned data never reaches the URL lookup.
                if (signVerifier.verify(signature)) {
                    ApiGroupList apiGroups = new ApiGroupList();
                    apiGroups = ProtoMessage.mergeFrom(apiGroups, policy.data, policy.data.length);

                    // A NullPointerException from findUrlForApi's requireNonNull checks is caught
                    // below and also becomes "".
                    return ApiClient.findUrlForApi(apiGroups, apiName);
                }
            }

        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 通过ApiServer url调用获取策略
     *
     * @return api策略的消息，失败时为null
     */
    private synchronized static PolicyResponse fetchPolicy(Context context) {
        PolicyResponse response = null;
        try {
            //产生策略请求
            PolicyRequest policyReq = new PolicyRequest();
            policyReq.clientInfo = buildClientInfo(context);
            DeviceInfo reqPayload = new DeviceInfo();
            reqPayload.deviceId = AppInfoUtils.getDeviceId(context);

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeRef = tm.getSimCountryIso();
            // Falls back to the default locale's country when the SIM reports none; a SIM value
            // such as "us" is sent as "US".
            reqPayload.countryCode = TextUtils.isEmpty(countryCodeRef)
                    ? Locale.getDefault().getCountry() : countryCodeRef.toUpperCase();
            reqPayload.networkCountryIso = tm.getNetworkCountryIso();
            reqPayload.locale = context.getResources().getConfiguration().locale.toString();
            reqPayload.networkOperatorName = tm.getNetworkOperatorName();
            reqPayload.networkType = tm.getNetworkType();
            reqPayload.manufacturer = Build.MANUFACTURER;
            reqPayload.model = Build.MODEL;
            reqPayload.fingerprint = Build.FINGERPRINT;
            reqPayload.product = Build.PRODUCT;
            reqPayload.language = Locale.getDefault().getLanguage();
            reqPayload.sdkInt = Build.VERSION.SDK_INT;
            reqPayload.androidId = AppInfoUtils.getAndroidId(context);
            reqPayload.extra = "";

            policyReq.deviceInfo = reqPayload;
            // 获取实际API服务器URL地址
            String serverUrl = "http://n1.policy-api.example:29101/navi";

            //设置策略请求url及参数
            RequestFuture<PolicyResponse> future = RequestFuture.newFuture();
            // The future is both success and error listener, so future.get returns the parsed
            // PolicyResponse or throws with the Volley error.
            NaviRequest request = new NaviRequest(serverUrl,
                    policyReq, future, future);

            request.setRetryPolicy(new DefaultRetryPolicy());
            // Caching is on so that the 24-hour entry built in parseNetworkResponse can be stored
            // and later replies served from it.
            request.setShouldCache(true);
            // Links the future to the request so cancelling the future cancels the request.
            future.setRequest(request);

            VolleyHolder.getRequestQueue().add(request);

            // Waits at most 10 000 ms; a timeout, interrupt or Volley error throws, the catch
            // swallows it and null is returned.
            response = future.get(10 * 1000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {}

        return response;
    }

    /**
     * 返回不为null的对象
     * @param message 当对象为null时抛出的异常信息
     * @param <T> 对象的类型
     * @return 如果入参不为空就直接返回，否则抛异常
     */
    private static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    /**
     * 从apiGroupList中找出指定apiName的url，支持优选
     * @return 如果找不到就返回null
     */
    private static String findUrlForApi(ApiGroupList apiGroupList, String apiName) {
        requireNonNull(apiGroupList, "apiGroupList is null");
        requireNonNull(apiGroupList.groups, "group is null");
        requireNonNull(apiName, "api name is null");

        for (ApiGroup group : apiGroupList.groups) {
            if (group.apis != null) {
                for (Api api : group.apis) {
                    if (TextUtils.equals(apiName, api.name)) {
                        boolean urlIsAlive = true;
                        // 要对某些请求重试
                        if (retryApis.contains(apiName)) {
                            // 检测指定域名下是否连通，重试3次
                            String domain = api.url;
                            urlIsAlive = false;

                            // The sleep also follows the third failed probe, so each unreachable
                            // URL costs three probes plus 9 s.
                            for (int i = 0; i < 3; ++i) {
                                if (isEndpointAlive(domain)) {
                                    urlIsAlive = true;
                                    break;
                                }
                                SystemClock.sleep(3000);
                            }
                            // 如果最终不可联通，那么就继续循环找到其他api地址
                            if (!urlIsAlive) {
                                // Moves on to the next API in the same group, then to later
                                // groups.
                                continue;
                            }
                        }
                        return api.url;
                    }
                }
            }
        }
        // Reached when no entry matches, or when every matching retry API failed its probes.
        return null;
    }

    /**
     * 检测url是否可以连接
     * @return 如果能连接返回true，否则false
     */
    private static boolean isEndpointAlive(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString.trim());

            connection = (HttpURLConnection) url.openConnection();
            if (TextUtils.equals("https", url.getProtocol())) {
                HttpsURLConnection sslConn = (HttpsURLConnection) connection;
                // HTTPS probes trust only the CA loaded by CaTrustSocketFactory; if that keystore
                // failed to load, the factory call throws and the probe reports false.
                sslConn.setSSLSocketFactory(CaTrustSocketFactory.getInstance().createSslSocketFactory());
            }
            // Together the two timeouts bound one probe to about 25 s of waiting.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_METHOD) return true;
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }

    /**
     * Product and version fields are fixed values; if the package lookup or the MD5 of the
     * installed APK fails, apkMd5 stays unset and the request is still sent.
     */
    private static ClientInfo buildClientInfo(Context context) {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.productCode = "B1";
        clientInfo.packageName = context.getPackageName();
        clientInfo.channel = AppInfoUtils.getChannel(context);
        clientInfo.versionCode = 17;
        clientInfo.versionName = "1.0.3372";
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientInfo.apkMd5 = Md5Util.md5OfFile(new File(pi.applicationInfo.sourceDir));
        } catch (Exception e) {
        }
        return clientInfo;
    }

    /**
     * Takes ownership of the stream and closes it even when parsing throws.
     */
    private static X509Certificate parseCertificate(InputStream in) throws IOException, CertificateException {
        X509Certificate x509;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            x509 = (X509Certificate) certificateFactory.generateCertificate(in);
        } finally {
            in.close();
        }
        return x509;
    }

    /**
     * /navi 策略请求：对请求加密，对返回值解密。
     * 请求类型为PolicyRequest，返回类型为PolicyResponse。
     */
    static final class NaviRequest extends ProtoRequest {

        /**
         * Routes reply bytes through decryptResponse and, below, request messages through
         * encryptRequest, so the policy traffic uses this request's own encoding.
         */
        @Override
        public final ProtoMessage parseMessage(byte[] data) throws InvalidProtocolBufferNanoException {
            return decryptResponse(data);
        }

        /**
         * The cast holds because the constructor accepts only a PolicyRequest.
         */
        @Override
        public final byte[] serialize(ProtoMessage message) {
            // 用encryptRequest替换原先实现
            return encryptRequest((PolicyRequest) message);
        }

        public NaviRequest(String url, PolicyRequest requestMessage, Response.Listener<PolicyResponse> responseListener, Response.ErrorListener errorListener) {
            super(url, requestMessage, responseListener, errorListener);
        }

        /**
         * A null parse becomes an error. A success gets a new cache entry that keeps the raw,
         * still encrypted bytes, so a cache hit is decrypted again. ttl and softTtl are equal, so
         * the entry is used unchanged for 24 hours and then expires.
         */
        @Override protected final Response<PolicyResponse> parseNetworkResponse(NetworkResponse response) {
            Response parsed = super.parseNetworkResponse(response);
            if (parsed == null) {
                parsed = Response.error(new VolleyError("invalid response"));
            } else if (parsed.isSuccess()){
                //产生缓存
                Cache.Entry entry = new Cache.Entry();
                entry.data = response.data;
                entry.serverDate = System.currentTimeMillis();

                // 策略缓存有效期24小时
                entry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
                entry.softTtl = entry.ttl;

                parsed = Response.success(parsed.result, entry);
            }
            return parsed;
        }

        /**
         * 用ApiServer规定的算法对返回值进行解密
         */
        private static PolicyResponse decryptResponse(byte[] response) throws InvalidProtocolBufferNanoException {
            PolicyResponse decryptMsg = null;
            try {
                // 返回数据的密钥
                String serverResKey = Long.toHexString(Double.doubleToLongBits(1.6792548367158368E09));
                Aes aes = new Aes();
                aes.setKey(Aes.parseKey(serverResKey));
                int gLen = (response.length / 16);
                byte[] decryptByte = new byte[response.length];
                byte[] gData = new byte[16];
                // invCipher writes each block into this one reused buffer, so its bytes are copied
                // out before the next block overwrites them.
                byte[] perRes = new byte[16];
                byte[] curDecryptByte;
                for (int i = 0; i < gLen; i++) {
                    System.arraycopy(response, i * 16, gData, 0, 16);
                    curDecryptByte = invCipher(aes, gData, perRes);
                    for (int j = 0; j < 16; j++) {
                        decryptByte[i * 16 + j] = curDecryptByte[j];
                    }
                }
                // 去空格 和 trim
                String resReqInfo = Aes.toText(decryptByte);
                byte[] resReqInfoDcrypt = Base64Coder.decode(resReqInfo.trim());

                byte[] payload = PayloadCodec.decode(resReqInfoDcrypt);
                decryptMsg = ProtoMessage.mergeFrom(new PolicyResponse(), payload, payload.length);
            } catch (IOException e){
                // An IOException is reported as a protobuf parse failure, the exception type
                // parseMessage declares.
                throw new InvalidProtocolBufferNanoException("decrypt fail");
            }
            return decryptMsg;
        }

        /**
         * 序列化请求后编码，再按16字节分块加密
         */
        private byte[] encryptRequest(PolicyRequest message){
            byte[] nbData;
            try {
                byte[] encrypted;
                byte[] origin = super.serialize(message);

                // 请求数据的密钥
                String serverReqKey = Long.toHexString(Double.doubleToLongBits(1.6792548367158368E09));
                Aes aes = new Aes();
                aes.setKey(Aes.parseKey(serverReqKey));

                String plainText = Base64Coder.encode(PayloadCodec.encode(origin));
                // 填充至32的整数倍，使用空格
                while ((plainText.length() % 32 ) != 0) {
                    plainText += " ";
                }

                int blockCount = (plainText.length()) / 16;
                nbData = new byte[plainText.length()];

                byte[] block;
                String segment;
                for (int i = 0; i < blockCount; i++) {
                    segment = plainText.substring(i * 16, i * 16 + 16);
                    block = Aes.toBytes(segment);
                    encrypted = aes.encryptBlock(block);
                    for(int k = 0; k<16; k++) {
                        nbData[i*16+k] = encrypted[k];
                    }
                }
            } catch(IOException e){
                e.printStackTrace();
                nbData = new byte[0];
            }
            return nbData;
        }

        /**
         * The state starts as the block XOR roundKeys[0]. The middle loop works only on even round
         * indices, and the last step undoes shift and substitution and XORs with
         * roundKeys[aes.rounds]. The result goes into, and is returned as, the caller's output
         * array.
         */
        private static byte[] invCipher(Aes aes, byte[] encBlock, byte[] output) {
            final byte[] state = new byte[16];
            final byte[] rd = new byte[16];
            aes.text = "";

            final byte[] firstRoundKey = aes.roundKeys[0];
            for (int j = 0; j < 16; ++j) {
                state[j] = (byte) (encBlock[j] ^ firstRoundKey[j]);
            }

            // 中间轮只处理偶数轮
            for (int i = 1; i < aes.rounds; ++i) {
                // True for even i only: with rounds = 10 that is i = 2, 4, 6 and 8.
                if (i % 2 != 1) {
                    invSubBytes(state, rd);
                    byte[] roundKey = aes.roundKeys[i];
                    for(int k = 0; k < 16; ++k) {
                        output[k] = (byte) (rd[k] ^ roundKey[k]);
                    }
                    // Mixes output back into state, which the next round or the final step reads.
                    invMixColumn(output, state);
                }
            }

            invSubBytes(state, rd);
            final byte[] lastRoundKey = aes.roundKeys[aes.rounds];

            for (int j = 0; j < 16; ++j) {
                output[j] = (byte) (rd[j] ^ lastRoundKey[j]);
            }

            return output;
        }

        /**
         * 逆行移位后查逆S盒，结果写入rd
         */
        private static void invSubBytes(byte[] state, byte[] rd){
            for(int i = 0; i < 16; ++i) {
                rd[i] = state[(i + 16 - Aes.shiftOffsets[i%4] * 4)%16];
            }

            for(int j = 0; j < 16; ++j) {
                // & 0xFF maps the signed byte to an index 0–255, so byte −1 looks up entry 255.
                rd[j] = Aes.invSBox[rd[j] & 0xFF];
            }
        }

        /**
         * Mixes each 4-byte group (offset i<<2 = 4i) with the coefficients 0xe, 0xb, 0xd and 0x9
         * through Aes.gfMultiply. input and output must be different arrays, because outputs are
         * written while that group's inputs are still being read.
         */
        private static void invMixColumn(byte[] input, byte[] output){
            final int N = 4;
            for (int i = 0; i < N; ++i) {
                output[(i<<2)+0] = (byte)(Aes.gfMultiply(0xe, input[(i<<2)+0]) ^ Aes.gfMultiply(0xb, input[(i<<2)+1]) ^
                        Aes.gfMultiply(0xd, input[(i<<2)+2]) ^ Aes.gfMultiply(0x9, input[(i<<2)+3]));
                output[(i<<2)+1] = (byte)(Aes.gfMultiply(0x9, input[(i<<2)+0]) ^ Aes.gfMultiply(0xe, input[(i<<2)+1]) ^
                        Aes.gfMultiply(0xb, input[(i<<2)+2]) ^ Aes.gfMultiply(0xd, input[(i<<2)+3]));
                output[(i<<2)+2] = (byte)(Aes.gfMultiply(0xd, input[(i<<2)+0]) ^ Aes.gfMultiply(0x9, input[(i<<2)+1]) ^
                        Aes.gfMultiply(0xe, input[(i<<2)+2]) ^ Aes.gfMultiply(0xb, input[(i<<2)+3]));
                output[(i<<2)+3] = (byte)(Aes.gfMultiply(0xb, input[(i<<2)+0]) ^ Aes.gfMultiply(0xd, input[(i<<2)+1]) ^
                        Aes.gfMultiply(0x9, input[(i<<2)+2]) ^ Aes.gfMultiply(0xe, input[(i<<2)+3]));
            }
        }

        /**
         * Drops any base-class headers and sends only the client time in milliseconds since the
         * epoch, read each time headers are built.
         */
        @Override
        public final Map<String, String> getHeaders() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("LBE-ClienTime", String.valueOf(System.currentTimeMillis()));

            return map;
        }
    }
}
