package Tables;

import lorsalor.HashKey;

/** Key of an interface: a HashKey of bus and address. */
public class BusAddress extends HashKey {

	public BusAddress(byte bus, byte address) {
		super(bus, address);
	}
}
