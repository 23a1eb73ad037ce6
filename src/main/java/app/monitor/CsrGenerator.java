package app.monitor;

import android.util.Log;

import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.RSAErrorCode;
import com.lannebex.vdc.RSAKeyGenUtils;
import com.lannebex.vdc.StoreFile;

import java.io.StringWriter;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;


public class CsrGenerator {

    /**
     * Generates a key pair, a SHA256withRSA-signed PKCS#10 request in PEM and stores both keys;
     * any failure returns an empty JSON object rather than throwing.
     */
    public JSONObject generateCsr(RSAKeyGenUtils.KeySize kSize, String szDevId)  {

        JSONObject jsonObject = new JSONObject();
        try {

            String domainName = "vendor.example";

            String platformName = "web_android";
            // The subject is fixed except for the CN and email fields filled from the two
            // constants above.
            String szSubjectDn = String.format("C=US, ST=CA, L=Example City, O=Example Org, OU=ViewRight Web, CN=%s, EMAILADDRESS=%s", platformName, domainName);

            KeyPair kp = RSAKeyGenUtils.KeyGenration(kSize);

            if (kp == null) {
                return jsonObject;
            }

            PrivateKey privKey = kp.getPrivate();
            PublicKey pubKey = kp.getPublic();

            if (privKey == null || pubKey == null) {
                return jsonObject;
            }

            X500Principal subject = new X500Principal(szSubjectDn);

            ContentSigner signGen = new JcaContentSignerBuilder("SHA256withRSA").build(privKey);

            if (signGen == null) {
                return jsonObject;
            }

            PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(
                    subject, pubKey);

            PKCS10CertificationRequest csr = builder.build(signGen);

            if (csr == null) {
                return jsonObject;
            }

            StringBuilder szCsr = new StringBuilder();
            StringBuilder szPrivKey = new StringBuilder();
            StringBuilder szPubKey = new StringBuilder();

            if (!appendPem("CERTIFICATE REQUEST", csr.getEncoded(), szCsr)) {
                return jsonObject;
            }

            // The CSR is already built, but nothing is returned unless the keys can also be
            // encoded and stored.
            if (RSAKeyGenUtils.KeyPairObjToBase64(kp, szPubKey, szPrivKey) != RSAErrorCode.OK) {
                Log.e("x", "Failed to convert keypair to base64 public key and private key");
                return jsonObject;
            }

            StoreFile sf = new StoreFile(MonitorAgent.storeFilePath);
            if (sf.writeField("pubKey", szPubKey.toString()) != StoreFile.StoreFileErrorCode.Success) {
                return jsonObject;
            }

            // If this write fails after pubKey succeeded, the stored file holds a public key
            // without its private key.
            if (sf.writeField("privKey", szPrivKey.toString()) != StoreFile.StoreFileErrorCode.Success) {
                return jsonObject;
            }

            // deviceId and csr are only added after both keys were written, so a non-empty result
            // means the keys are stored.
            jsonObject.put("deviceId", szDevId);
            jsonObject.put("csr", szCsr.toString());

        } catch (Exception ex) {
            String err = ex.getMessage();
        }


        return jsonObject;
    }

    /**
     * Appends the PEM text to sb and returns true; on failure sb is left unchanged and false is
     * returned.
     */
    public final boolean appendPem(String header, byte[] data, StringBuilder sb) {
        try {
            PemObject pemObj = new PemObject(header, data);


            StringWriter stringWriter = new StringWriter();
            JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
            pemWriter.writeObject(pemObj);

            // The writer must be closed or flushed before reading the text, or the PEM output may
            // be incomplete.
            pemWriter.close();
            stringWriter.close();

            sb.append(stringWriter.toString());

            return true;
        } catch (Exception e) {
            String err = e.getMessage();
        }

        return false;
    }
}
