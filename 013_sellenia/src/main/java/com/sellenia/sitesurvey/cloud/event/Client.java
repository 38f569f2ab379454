/*
 * Captures a snapshot of the client environment and licence for analytics. Field initializers read
 * the OS string, Java version, user language, application version, JVM heap limit, physical memory
 * and primary screen size when a Client is constructed. The constructor then adds the instance id
 * and values taken from the optional ActivationInfo of the given ActivationManager. Without
 * activation info, licence type, customer type and user id stay null and the support flag stays
 * false. Gson annotations rename several fields in JSON, and equals, hashCode and toString cover
 * every instance field.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.accesspoint.ActivationInfo;
import com.sellenia.accesspoint.ActivationManager;
import com.google.gson.annotations.SerializedName;
import com.sun.management.OperatingSystemMXBean;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.OffsetDateTime;
import java.util.Optional;

import org.apache.commons.codec.digest.DigestUtils;

public class Client implements Serializable {

    private static final long serialVersionUID = -7511929611137547020L;

    /**
     * 1024 * 1024 * 1024 = 1,073,741,824 bytes. The int product fits below Integer.MAX_VALUE and
     * is widened to double, so the byte counts below are divided in floating point.
     */
    private static final double GB_CONVERSION_FACTOR = 1024 * 1024 * 1024;

    private String os = OS.getOsNameAndArch();

    /**
     * Empty string rather than null when the system property is absent; serialized under the key
     * javaVersion.
     */
    @SerializedName("javaVersion")
    private String version = System.getProperty("java.version", "");

    private String language = System.getProperty("user.language", "");

    private String essVersion = Version.getInstance().getVersionNumber();

    /**
     * Maximum JVM heap in GB, rounded half-up to two decimals, e.g. 2,863,311,531 bytes /
     * 1,073,741,824 = 2.6666… gives 2.67.
     */
    @SerializedName("runtimeGb")
    private double runtimeMemory = new BigDecimal(Runtime.getRuntime()
        .maxMemory()
        / GB_CONVERSION_FACTOR).setScale(2, RoundingMode.HALF_UP).doubleValue();

    /**
     * Physical memory rounded to the nearest whole GB, e.g. 17,179,869,184 bytes gives 16.0 and
     * about 8.4 GB gives 8.0. The cast requires the platform bean to implement the
     * com.sun.management interface; otherwise construction throws ClassCastException.
     */
    @SerializedName("memorySizeGb")
    private double memorySize = Math
        .round(((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize()
            / GB_CONVERSION_FACTOR);

    /**
     * In a headless JVM the toolkit is not queried, because getScreenSize would throw
     * HeadlessException; "0x0" is stored instead. Otherwise width and height are truncated to int,
     * giving e.g. "1920x1080".
     */
    @SerializedName("primaryScreenResolution")
    private String screenResolution = GraphicsEnvironment.isHeadless() ? "0x0"
        : (int) Toolkit.getDefaultToolkit()
            .getScreenSize()
            .getWidth()
            + "x"
            + (int) Toolkit.getDefaultToolkit()
                .getScreenSize()
                .getHeight();

    /**
     * Decided once in the constructor and never refreshed, so a long-lived Client keeps this value
     * even after the expiry date passes.
     */
    @SerializedName("supportValid")
    private boolean isSupportValid;

    private String licenceType;

    private String customerType;

    private String instanceId = null;

    private String userId;

    /**
     * The manager must be non-null. An empty Optional, or a licence or customer getter that
     * returns null, leaves that field null. The user identifier is stored as its 40-character
     * lowercase hex SHA-1 digest.
     */
    public Client(String instuanceId, ActivationManager activationManager) {
        this.instanceId = instuanceId;
        isSupportValid = false;
        Optional<ActivationInfo> activationInfo = activationManager.getActivationInfo();
        this.licenceType = activationInfo.map(info -> info.getLicenceType()).orElse(null);
        OffsetDateTime supportValid = activationInfo.map(info -> info.getSupportExpirationDate()).orElse(null);

        // isBefore is strict: support expiring tomorrow gives true, while expiry yesterday or at
        // exactly this instant gives false.
        if (supportValid != null && OffsetDateTime.now().isBefore(supportValid)) {
            isSupportValid = true;
        }

        this.customerType = activationInfo.map(info -> info.getCustomerType()).orElse(null);
        // the user identifier is only sent hashed
        this.userId = activationInfo.map(info -> DigestUtils.sha1Hex(info.getUserIdentifier())).orElse(null);
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getEssVersion() {
        return essVersion;
    }

    public void setEssVersion(String essVersion) {
        this.essVersion = essVersion;
    }

    public double getRuntimeMemory() {
        return runtimeMemory;
    }

    public void setRuntimeMemory(double runtimeMemory) {
        this.runtimeMemory = runtimeMemory;
    }

    public double getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(double memorySize) {
        this.memorySize = memorySize;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getIsSupportValid() {
        return isSupportValid;
    }

    public void setIsSupportValid(boolean isSupportValid) {
        this.isSupportValid = isSupportValid;
    }

    /**
     * Returns the licence type string, or null when no activation info was present.
     */
    public String isLicenceType() {
        return licenceType;
    }

    public void setLicenceType(String licenceType) {
        this.licenceType = licenceType;
    }

    public String getCustomerType() {
        return customerType;
    }

    /**
     * Combines all twelve fields with the 31-multiplier scheme. The boolean contributes 1231 or
     * 1237, as Boolean.hashCode does, and each double is folded by XOR of its high and low 32
     * bits, as Double.hashCode does.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((customerType == null) ? 0 : customerType.hashCode());
        result = prime * result + ((essVersion == null) ? 0 : essVersion.hashCode());
        result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
        result = prime * result + (isSupportValid ? 1231 : 1237);
        result = prime * result + ((language == null) ? 0 : language.hashCode());
        result = prime * result + ((licenceType == null) ? 0 : licenceType.hashCode());
        long temp;
        temp = Double.doubleToLongBits(memorySize);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((os == null) ? 0 : os.hashCode());
        temp = Double.doubleToLongBits(runtimeMemory);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((screenResolution == null) ? 0 : screenResolution.hashCode());
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    /**
     * Doubles are compared by bit pattern, consistent with hashCode, so NaN equals NaN while 0.0
     * and -0.0 differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Client other = (Client) obj;
        if (customerType == null) {
            if (other.customerType != null) {
                return false;
            }
        } else
            if (!customerType.equals(other.customerType)) {
                return false;
            }
        if (essVersion == null) {
            if (other.essVersion != null) {
                return false;
            }
        } else
            if (!essVersion.equals(other.essVersion)) {
                return false;
            }
        if (instanceId == null) {
            if (other.instanceId != null) {
                return false;
            }
        } else
            if (!instanceId.equals(other.instanceId)) {
                return false;
            }
        if (isSupportValid != other.isSupportValid) {
            return false;
        }
        if (language == null) {
            if (other.language != null) {
                return false;
            }
        } else
            if (!language.equals(other.language)) {
                return false;
            }
        if (licenceType == null) {
            if (other.licenceType != null) {
                return false;
            }
        } else
            if (!licenceType.equals(other.licenceType)) {
                return false;
            }
        if (Double.doubleToLongBits(memorySize) != Double.doubleToLongBits(other.memorySize)) {
            return false;
        }
        if (os == null) {
            if (other.os != null) {
                return false;
            }
        } else
            if (!os.equals(other.os)) {
                return false;
            }
        if (Double.doubleToLongBits(runtimeMemory) != Double.doubleToLongBits(other.runtimeMemory)) {
            return false;
        }
        if (screenResolution == null) {
            if (other.screenResolution != null) {
                return false;
            }
        } else
            if (!screenResolution.equals(other.screenResolution)) {
                return false;
            }
        if (userId == null) {
            if (other.userId != null) {
                return false;
            }
        } else
            if (!userId.equals(other.userId)) {
                return false;
            }
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        } else
            if (!version.equals(other.version)) {
                return false;
            }
        return true;
    }

    @Override
    public String toString() {
        // The userId printed here is the SHA-1 digest, not the raw identifier.
        return "Client [os=" + os + ", version=" + version + ", language=" + language + ", essVersion=" + essVersion
            + ", runtimeMemory=" + runtimeMemory + ", memorySize=" + memorySize + ", screenResolution="
            + screenResolution + ", isSupportValid=" + isSupportValid + ", licenceType=" + licenceType
            + ", customerType=" + customerType + ", instanceId=" + instanceId + ", userId=" + userId + "]";
    }

}
