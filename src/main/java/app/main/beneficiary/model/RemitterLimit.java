/*
 * Holds a limit reply as strings: a code and a status, the imps and neft values in LimitMode, and
 * the total, consumed and remaining amounts in LimitUsage. The two nested classes are filled
 * separately and attached through setMode and setLimit.
 */
package app.main.beneficiary.model;

public class RemitterLimit {

    private String code;

    private String status;

    private LimitMode mode;

    private LimitUsage limit;

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMode(LimitMode mode) {
        this.mode = mode;
    }

    public void setLimit(LimitUsage limit) {
        this.limit = limit;
    }

    public static class LimitMode {

        private String imps;

        private String neft;

        public void setImps(String imps) {
            this.imps = imps;
        }

        public void setNeft(String neft) {
            this.neft = neft;
        }
    }

    /**
     * remaining is stored as given, not computed as total minus consumed, so the three values can
     * disagree.
     */
    public static class LimitUsage {

        private String total;

        private String consumed;

        private String remaining;

        public void setTotal(String total) {
            this.total = total;
        }

        public void setConsumed(String consumed) {
            this.consumed = consumed;
        }

        public void setRemaining(String remaining) {
            this.remaining = remaining;
        }
    }
}
