/*
 * Rebuilds a usage-reporting configuration when the installer framework runs its uninstall step.
 * The uninstall method resolves installer variables and reads alus.conf from the folder named by
 * $USER_MAGIC_FOLDER_2$ through ReadFile. It keeps the text up to the first "uncommented.**"
 * marker and appends a fixed settings block that turns on either the HTTP or the HTTPS server
 * addresses and proxy entries. The result is saved as alus1.conf through WriteFile. The install
 * step does nothing, and both status messages are fixed strings.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Custom installer action whose only real work is done in uninstall; ReadFile and WriteFile are
 * static helpers that move whole files as byte arrays.
 */
public class modify extends CustomCodeAction {

    /**
     * Intentionally empty, so running this action at install time changes nothing on disk.
     */
    public void install(InstallerProxy iap) throws InstallException {

    }

    /**
     * Reads, rewrites and saves the configuration in one pass. Any exception is caught at the end
     * of the method, so uninstall never propagates an InstallException from this body.
     */
    public void uninstall(UninstallerProxy uap) throws InstallException {

        String magicFolder = uap.substitute("$USER_MAGIC_FOLDER_2$");
        StringBuffer newContent;
        String sContent;
        int pos1, pos2;
        // Only the exact string "1" selects the HTTP layout below; any other value selects the
        // HTTPS layout.
        String includeHttp = uap.substitute("$HTTP_CHOICE_0$");
        uap.substitute("$HTTPS_CHOICE_0$");
        // These four values are inserted verbatim after "=" in whichever proxy block is active. An
        // empty value produces a key with nothing after it.
        String proxyName = uap.substitute("$PROXY_NAME$");
        String proxyPort = uap.substitute("$PROXY_PORT$");
        String proxyUser = uap.substitute("$PROXY_USER$");
        String proxyPass = uap.substitute("$PROXY_PASSWD$");

        try {

            // Starts with a 32 KB capacity; the buffer grows on its own if the header plus the
            // fixed block is larger.
            newContent = new StringBuffer(32*1024);

            // The bytes are decoded with the platform default charset, and WriteFile later encodes
            // with the same default.
            sContent = new String(ReadFile(magicFolder + "/alus.conf"));

            // keep the header of the file up to and including the marker line
            pos1 = 0;
            do {

                // The search starts at pos1, which is 0 on the first pass. If the marker never
                // appears, the loop ends with newContent still empty, and the output holds only
                // the fixed block.
                pos2 = sContent.indexOf("uncommented.**", pos1);
                if (pos2 < 0) {
                    break;
                }
                // Copies the marker and the two characters after it, since "uncommented.**" is 14
                // characters and the cut is at pos2 + 16. If fewer than two characters follow the
                // marker, substring throws, the catch below prints the message, and no file is
                // written.
                newContent.append(sContent.substring(pos1, pos2 + 16));
                pos1 = pos2 + 16;
                // sContent now equals exactly the copied header, so the next search starts at its
                // end and finds nothing. For example, with the marker at index 100, the copy
                // covers indices 0 to 115, pos1 becomes 116, and indexOf on the 116-character
                // string returns -1. In effect only the first marker is used.
                sContent = newContent.toString();


            } while (true);

            // In the HTTP branch, the HTTP URLs and HTTP proxy keys are live, while the HTTPS URLs
            // and HTTPS proxy keys stay commented with placeholder values.
            if (includeHttp.equals("1")) {

                newContent.append("#\n");
                newContent.append("ALUS_ALAS_URL=http://usage-server.example/URTServer\n");
                newContent.append("ALUS_WSDL_URL=http://usage-server.example/URTServer/GWUsageBeanPort\n");
                newContent.append("#\n");
                newContent.append("## Address of the Acme Usage Collection Server for HTTPS\n");
                newContent.append("#\n");
                newContent.append("#ALUS_ALAS_URL=https://usage-server.example/URTServer\n");
                newContent.append("#ALUS_WSDL_URL=https://usage-server.example/URTServer/GWUsageBeanPort\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("## Configuration of proxy should be either HTTPS(SSL) or HTTP. \n");
                newContent.append("## Please uncomment the settings below to match the address choosen above\n");
                newContent.append("## choose either ALUS_HTTP_  or ALUS_HTTPS_ to match http or https from above\n");
                newContent.append("## settings of ALUS_ALAS_URL and ALUS_WSDL_URL\n");
                newContent.append("#\n");
                newContent.append("## HTTP Proxy setup (choose this one or the HTTPS below)\n");
                newContent.append("## user and password should not be set if they are not required \n");
                newContent.append("## by your proxy server.\n");
                newContent.append("#\n");
                newContent.append("ALUS_HTTP_PROXYHOST=" + proxyName + "\n");
                newContent.append("ALUS_HTTP_PROXYPORT=" + proxyPort + "\n");
                newContent.append("ALUS_HTTP_PROXY_USER=" + proxyUser + "\n");
                newContent.append("ALUS_HTTP_PROXY_PASSWORD=" + proxyPass + "\n");
                newContent.append("#\n");
                newContent.append("## HTTPS(SSL) Proxy setup (choose this one or the HTTP one above)\n");
                newContent.append("## user and password should not be set if they are not required by your proxy server\n");
                newContent.append("#\n");
                newContent.append("#ALUS_HTTPS_PROXYHOST=0.0.0.0\n");
                newContent.append("#ALUS_HTTPS_PROXYPORT=80\n");
                newContent.append("#ALUS_HTTPS_PROXY_USER=username\n");
                newContent.append("#ALUS_HTTPS_PROXY_PASSWORD=password\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("#\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("## Optional email address for usage report confirmation\n");
                newContent.append("## uncomment and set to a single email address to recieve confirmation\n");
                newContent.append("## from the Acme server after report delivery\n");
                newContent.append("#\n");
                newContent.append("#REPORT_CONFIRMATION_EMAIL=user@domain.com\n");
                newContent.append("#*******************************************************************************\n");


            } else {

                newContent.append("#\n");
                newContent.append("#ALUS_ALAS_URL=http://usage-server.example/URTServer\n");
                newContent.append("#ALUS_WSDL_URL=http://usage-server.example/URTServer/GWUsageBeanPort\n");
                newContent.append("#\n");
                newContent.append("## Address of the Acme Usage Collection Server for HTTPS\n");
                newContent.append("#\n");
                newContent.append("ALUS_ALAS_URL=https://usage-server.example/URTServer\n");
                newContent.append("ALUS_WSDL_URL=https://usage-server.example/URTServer/GWUsageBeanPort\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("## Configuration of proxy should be either HTTPS(SSL) or HTTP. \n");
                newContent.append("## Please uncomment the settings below to match the address choosen above\n");
                newContent.append("## choose either ALUS_HTTP_  or ALUS_HTTPS_ to match http or https from above\n");
                newContent.append("## settings of ALUS_ALAS_URL and ALUS_WSDL_URL\n");
                newContent.append("#\n");
                newContent.append("## HTTP Proxy setup (choose this one or the HTTPS below)\n");
                newContent.append("## user and password should not be set if they are not required \n");
                newContent.append("## by your proxy server.\n");
                newContent.append("#\n");
                newContent.append("#ALUS_HTTP_PROXYHOST=0.0.0.0\n");
                newContent.append("#ALUS_HTTP_PROXYPORT=80\n");
                newContent.append("#ALUS_HTTP_PROXY_USER=username\n");
                newContent.append("#ALUS_HTTP_PROXY_PASSWORD=password\n");
                newContent.append("#\n");
                newContent.append("## HTTPS(SSL) Proxy setup (choose this one or the HTTP one above)\n");
                newContent.append("## user and password should not be set if they are not required by your proxy server\n");
                newContent.append("#\n");
                newContent.append("ALUS_HTTPS_PROXYHOST=" + proxyName + "\n");
                newContent.append("ALUS_HTTPS_PROXYPORT=" + proxyPort + "\n");
                newContent.append("ALUS_HTTPS_PROXY_USER=" + proxyUser + "\n");
                newContent.append("ALUS_HTTPS_PROXY_PASSWORD=" + proxyPass+ "\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("#\n");
                newContent.append("#\n");
                newContent.append("#*******************************************************************************\n");
                newContent.append("## Optional email address for usage report confirmation\n");
                newContent.append("## uncomment and set to a single email address to recieve confirmation\n");
                newContent.append("## from the Acme server after report delivery\n");
                newContent.append("#\n");
                newContent.append("#REPORT_CONFIRMATION_EMAIL=user@domain.com\n");
                newContent.append("#*******************************************************************************\n");

            }

            // Writes to alus1.conf, so the alus.conf that was read stays untouched. WriteFile
            // creates or truncates the target file.
            WriteFile(magicFolder + "/alus1.conf", newContent.toString().getBytes());


        } catch (Exception e) {
            // Only the message is printed, so a missing folder or file ends the step silently
            // apart from this console line.
            System.out.println(e.getMessage());

        }
    }


    /**
     * Reads a whole file by doubling its buffer while each read fills the buffer exactly. For a
     * 40960-byte file, the first read fills 32768 bytes. The buffer then grows to 65536, and the
     * second read adds 8192, giving n = 40960, which is below 65536, so the loop stops.
     */
    public static final byte[] ReadFile(String fileName) throws IOException {
        BufferedInputStream bin;
        byte[] b;
        byte[] b1;
        int bufferSize;
        int size;
        int n;

        bin = new BufferedInputStream(new FileInputStream(fileName), 32 * 1024);
        bufferSize = 32 * 1024;

        b = new byte[bufferSize];
        size = 0;
        // end of stream (-1) counts as nothing read
        n = size + Math.max(bin.read(b, size, bufferSize - size), 0);

        // An exact fill is taken to mean more data may follow. A file of exactly 32768 bytes
        // therefore triggers one extra read, which returns -1 and leaves n at 32768.
        while (n == bufferSize) {
            b1 = b;
            bufferSize *= 2;
            b = new byte[bufferSize];
            // Keeps the n bytes already read before the next read appends at offset size.
            System.arraycopy(b1, 0, b, 0, n);
            size = n;
            n = size + Math.max(bin.read(b, size, bufferSize - size), 0);
        }

        bin.close();
        // An empty file returns a zero-length array instead of a trimmed copy.
        if (n == 0) {
            return "".getBytes();
        }

        // Trims the result to exactly n bytes, so callers never see the unused tail of the doubled
        // buffer.
        b1 = new byte[n];
        System.arraycopy(b, 0, b1, 0, n);
        return b1;
    }

    /**
     * Replaces the file's whole content with the given bytes.
     */
    public static final void WriteFile(String fileName, byte[] bytes) throws IOException {
        BufferedOutputStream bout;

        bout = new BufferedOutputStream(new FileOutputStream(fileName), 32 * 1024);
        // With an empty array nothing is written, but opening the stream has already truncated or
        // created the file, so an empty file remains.
        if (bytes.length > 0) {
            bout.write(bytes, 0, bytes.length);
        }
        bout.close();
    }
    /**
     * The installer shows this same fixed text as the progress message during both install and
     * uninstall.
     */
    @Override
    public String getInstallStatusMessage()
    {
        return "My Action";
    }

    @Override
    public String getUninstallStatusMessage()
    {
        return "My Action";
    }

}
