/*
 * Wraps a MIDP record store by name. Each method opens the store, does one operation and closes it
 * again, so no store stays open between calls. Failures are caught and printed, then reported as
 * false or -1; the read method returns its buffer unchanged instead.
 */
import javax.microedition.rms.RecordStore;

public class RecordStoreHelper {

    RecordStore rs;

    public boolean createStore(String RecordName) {
        try {
            rs = RecordStore.openRecordStore(RecordName, true);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("Fail to create New RecordStore");
            return false;
        }
    }
    
    public boolean storeExists(String RecordName) {
        try {
            // Opening without the create flag throws when the store is missing, which makes the
            // method return false.
            rs = RecordStore.openRecordStore(RecordName, false);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("Record not exist");
            return false;
        }
    }
    
    public int addRecord(String RecordName, byte[] b) {
        int offset = 0;
        int length = b.length;
        int recordID = -1;
        try {
            rs = RecordStore.openRecordStore(RecordName, false);
            // Returns the new record's ID; it stays -1 if opening or adding failed.
            recordID = rs.addRecord(b, offset, length);
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Fail to add Record");
        }
        return recordID;
    }
    
    public boolean setRecord(String RecordName, int recordID, byte[] b) {
        int offset = 0;
        int length = b.length;
        try {
            rs = RecordStore.openRecordStore(RecordName, false);
            rs.setRecord(recordID, b, offset, length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("Fail to set Record");
            return false;
        }
    }
    
    public boolean deleteRecord(String RecordName, int recordID) {
        try {
            rs = RecordStore.openRecordStore(RecordName, false);
            rs.deleteRecord(recordID);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println("Fail to delete Record");
            return false;
        }
    }
    
    public int getNumRecords(String RecordName) {
        try {
            rs = RecordStore.openRecordStore(RecordName, false);
            int size = rs.getNumRecords();
            rs.closeRecordStore();
            return size;
        } catch (Exception e) {
            System.out.println("Fail to get RecordNum");
            return -1;
        }
    }
    
    public byte[] readRecord(String RecordName, int index) {
        // Fixed 100-byte buffer. Bytes past the record's length stay zero, and on any failure the
        // all-zero buffer is returned in place of an error.
        int len = 100;
        byte[] data = new byte[len];
        int offset = 0;
        try {
            rs = RecordStore.openRecordStore(RecordName, false);
            rs.getRecord(index, data, offset);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            System.out.println("Fail to readRecord");
            return data;
        }
    }
    
    public void deleteStore(String RecordName) {
        try {
            RecordStore.deleteRecordStore(RecordName);
        } catch (Exception e) {
            System.out.println("fail to delete RecordStore");
        }
    }

}
