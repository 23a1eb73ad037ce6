package app.monitor;

import android.content.Context;
import android.text.TextUtils;

import app.util.Utils;

import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.ProfileNetworkService;

/**
 * One configuration download attempt for a retry loop; the result is the HTTP status, or -1 when a
 * 200 body fails to parse.
 */
public class ConfigTask implements RetryPolicy.RetryAttempt {
    public final ProfileNetworkService service;
    public final String serverIp;
    public final String serverUrl;
    public final ConfigStore config;
    public final String path;
    public final boolean strictCheck;

    public ConfigTask(ProfileNetworkService service,
                      String serverIp,
                      String serverUrl,
                      ConfigStore config,
                      String path,
                      boolean strictCheck) {
        this.service = service;
        this.serverIp = serverIp;
        this.serverUrl = serverUrl;
        this.config = config;
        this.path = path;
        this.strictCheck = strictCheck;
    }

    @Override
    public Object attempt() {
        Context context = service.getBaseContext();

        StringBuilder configUrl = new StringBuilder();
        String baseUrl;
        // Same base address precedence and normalisation as the login request.
        if (!TextUtils.isEmpty(serverUrl)) {
            baseUrl = serverUrl;
        } else if (!TextUtils.isEmpty(serverIp)) {
            baseUrl = serverIp;
        } else {
            baseUrl = config.getValue("monitor_server_ip");
            config.getValue("monitor_server");
        }
        if (!NetworkUtils.hasScheme(baseUrl)) {
            baseUrl = Utils.concatPair("http://", baseUrl);
        }
        configUrl.append(baseUrl);
        if (!baseUrl.endsWith("/")) {
            configUrl.append("/");
        }
        configUrl.append("mirimon");
        // path is appended directly after "mirimon", so it must start with "/".
        configUrl.append(path);

        EventLogger.logComms(context, config, "Config url", configUrl.toString());

        NetworkUtils.HttpResult httpResult = NetworkUtils.httpGet(configUrl.toString(),
                service.communicationDelay, "application/x-www-form-urlencoded");

        // Any status other than 200 is returned as is
        int returnCode = httpResult.statusCode;
        switch (returnCode) {
            // -2 is returned unchanged without logging.
            case -2:
                break;
            case 200:
                EventLogger.logInfo(context, config, "responseString",
                        Utils.newBuilderWithString("responseString=").append(httpResult.body).toString());
                {
                    // A 200 whose body is rejected by parseConfig becomes -1, so the caller treats
                    // it as a failure and may retry.
                    if (config.parseConfig(httpResult.body, strictCheck, baseUrl))
                    {
                        returnCode = 200;
                    } else {
                        returnCode = -1;
                    }
                    break;
                }
            default:
                String tag = ProfileNetworkService.TAG;
                Utils.logErrorWithInt(Utils.newBuilderWithString("Bad HTTP answer: statusCode="),
                        httpResult.statusCode, tag);
        }
        return returnCode;
    }

    @Override
    public boolean shouldRetry(int retryCount, Object result) {
        boolean bResult;
        bResult = ((Integer) result).intValue() != 200;
        if (bResult) {
            MonitorAgent agent = MonitorAgent.getInstance();
            bResult = agent.getLoginManager().canRetry();
        }
        return bResult;
    }
}
