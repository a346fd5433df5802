/*
 * Carries a user's identity and account attributes as a serializable value. One constructor fills
 * the full account record, including contact details, password, the admin and project-engineer
 * flags and the system report permission. The other sets only the id, name and auxiliary text.
 */
package scm.transport;

import java.io.Serializable;

import scm.interfaces.User_int;

/** The Datum class which represents a user object.
  *
  *  It contains the attributes of a user.
  */
public class User_d implements Serializable {

        public String cUserId;
        public String cName;
        public String cAuxInfo;
        public String cPassword;
        public String cLocation;
        public String cPhone;
        public String cEMail;
        public boolean isAdmin;
        public boolean isProjEng;

         public User_int.SYS_REPORT_PERM cSysReportPerm;

     /**
      * The project-engineer flag comes before the admin flag here, the reverse of the field order,
      * so callers must pass them in this order.
      */
     public User_d( String userId
                        , String name
                        , String password
                        , String location
                        , String phone
                        , String eMail
                        , boolean isProjEng
                        , boolean isAdmin
                        , User_int.SYS_REPORT_PERM sysReportPerm) {
        this.cUserId = userId;
        this.cName = name;
        this.cPassword = password;
        this.cLocation = location;
        this.cPhone = phone;
        this.cEMail = eMail;
        this.isAdmin = isAdmin;
        this.isProjEng = isProjEng;
        this.cSysReportPerm = sysReportPerm;
    }

    /**
     * Leaves password, contact fields and the report permission null and both role flags false.
     */
    public User_d( String userId
                        , String name
                     , String auxInfo) {
        this.cUserId = userId;
        this.cName = name;
        this.cAuxInfo = auxInfo;
    }

}
