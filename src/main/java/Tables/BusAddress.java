package Tables;

/** Key of an interface: bus and address. */
public class BusAddress {
	byte mBus;
	byte mAddress;

	public BusAddress(byte bus, byte address) {
		mBus = bus;
		mAddress = address;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BusAddress))
			return false;
		BusAddress other = (BusAddress) obj;
		return mBus == other.mBus && mAddress == other.mAddress;
	}

	@Override
	public int hashCode() {
		return mBus * 256 + mAddress;
	}
}
