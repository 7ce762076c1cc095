package oracle.rat.tfa.tnt;

/* marker interface for messages that report a fatal error */

public interface FatalMessage {


}
