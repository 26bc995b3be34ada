// Stand-in for JDeveloper's RunConfiguration: the run target and VM name, kept in a HashStructure.
package oracle.jdeveloper.runner;

import java.net.URL;

import oracle.javatools.data.HashStructure;

public class RunConfiguration {
    private final HashStructure data;

    public RunConfiguration(HashStructure data) {
        this.data = data;
    }

    public URL getTargetURL() {
        return (URL) data.get("targetURL");
    }

    public void setTargetURL(URL url) {
        data.put("targetURL", url);
    }

    public String getVMName() {
        return (String) data.get("vmName");
    }

    public void setVMName(String vmName) {
        data.put("vmName", vmName);
    }

    public void copyTo(RunConfiguration target) {
        target.data.putAll(data);
    }
}
