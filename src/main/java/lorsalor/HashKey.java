/*
 * Map key made of a function code and an mLd number. Two keys are equal when both numbers match
 * and the classes are exactly the same, and mTarget is ignored. hashCode hashes the string
 * "fnc|ld" (for example "2|7"), so equal keys always hash alike.
 */
package lorsalor;

public class HashKey {
    public int mFnc;
    public int mLd;
    String mTarget;

    public HashKey(int fnc, int ld) {
        mFnc = fnc;
        mLd = ld;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!this.getClass().equals(obj.getClass())) return false;
        HashKey hkobj = (HashKey) obj;
        if ((mFnc == hkobj.mFnc) && (mLd == hkobj.mLd))
            return true;
        else
            return false;
    }

    public int hashCode() {
        return (mFnc + "|" + mLd).hashCode();
    }

}
