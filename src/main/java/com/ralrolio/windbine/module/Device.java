/*
 * Represents one Bluetooth LE charge controller. It connects over GATT, finds the MPPT and
 * device-information characteristics, and decodes their bytes into status, battery voltage, charge
 * current, power, total energy and timer values. The user's name, code and icon are stored in
 * SharedPreferences under keys built from the device address, and the BluetoothDevice constructor
 * loads them again. Every read and write goes through updateData's queue, and the inner callback
 * class clears isBusy after each answer and sends the next request. Brake, timer and code writes
 * therefore need onServicesDiscovered to have stored the characteristic handles first. Each state
 * change ends in a call to dataChange.
 */
package com.ralrolio.windbine.module;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.ralrolio.windbine.LifeCycleCallbacks;
import com.ralrolio.windbine.R;
import com.ralrolio.windbine.receiver.DataChangeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.UUID;

public class Device extends BaseModule {
	public static final String ACTION_FIRMWARE_UPDATE = "firmware_update";
	private static final boolean is_old_version=false;
	private BluetoothDevice mBLEDevice;
	private BluetoothGatt mBLEDeviceGatt;
	/**
	 * Only the BluetoothDevice constructor creates this queue; updateData logs its size, so it
	 * needs a device built that way.
	 */
	private LinkedList<Request> mQueue;
	
	/**
	 * These handles stay null until onServicesDiscovered finds them in the MPPT service;
	 * updateData skips null ones, but switchBrake and setTimer call setValue on them directly.
	 */
	private BluetoothGattCharacteristic mDataOutputCharacteristic = null;
	private BluetoothGattCharacteristic mTimeSyncCharacteristic = null;
	private BluetoothGattCharacteristic mBrakeCharacteristic = null;
	private BluetoothGattCharacteristic mTimerCharacteristic = null;
	private BluetoothGattCharacteristic mCodeCharacteristic = null;
	
	private String mName;
	private String mCode;
	/**
	 * Holds the code last read from or written to the device; it is null before that and after
	 * disconnect, so checkDeviceCode fails in that window.
	 */
	private String mDeviceCode;
	private Timer[] mTimerList;
	private Bitmap mIcon;
	private boolean isConnected;
	/**
	 * True while one GATT request is waiting for its read or write callback.
	 */
	private boolean isBusy;

	// Mppt Data
	private MpptType mMpptType;
	/**
	 * Decoded from the data characteristic by updateOutputStatusData; each keeps its last value
	 * when a packet is too short.
	 */
	private MpptStatus mStatus;
	private float mBatteryVoltage;
	private float mChargeCurrent;
	private float mChargePower;
	private double mTotalPower;
	private boolean isBrake;

	/**
	 * Maps the status byte at offset 2 of a data packet to a warning text; several states carry an
	 * empty text.
	 */
	public enum MpptStatus {
		NORMAL((byte)0x00,""),
		WINDBINE_SPEED_OVER((byte)0x01, ""),
		BATTERY_HIGH((byte) 0x02, "Battery Voltage too High!!"), 
		CHARGE_CURRENT_OVERLOAD((byte) 0x03, ""), 
		MPPT_HIGH_TEMPERATURE((byte) 0x04, "Temperature too High!!"),
		BATTERY_LOW((byte) 0x05, "Low Battery!!"), 
		WINDBINE_HIGH_TEMPERATURE((byte) 0x06, "Temperature too High!!"),
		STRONG_GUST((byte)0x07, ""),
		UNKNOW((byte) 0xff,"Unknow Error!!");

		byte status;
		String text;

		MpptStatus(byte status, String text) {
			this.status = status;
			this.text = text;
		}

		/**
		 * The byte is widened with its sign, so UNKNOW's 0xff gives -1, which matches a raw status
		 * byte of 0xff after the same widening.
		 */
		public int value() {
			return status;
		}

		public String text() {
			return text;
		}

		/**
		 * Linear search over all constants, e.g. 5 gives BATTERY_LOW; any unlisted code such as 9
		 * also gives UNKNOW.
		 */
		public static MpptStatus checkMpptStatus(int status) {
			for (MpptStatus state : MpptStatus.values()) {
				if (state.value() == status)
					return state;
			}
			return MpptStatus.UNKNOW;
		}
	}

	public enum MpptType {
		W_400W_12V, 
		W_600W_12V,
		W_600W_24V,
		W_1000W_24V,
		W_1000W_48V,
		W_1500W_24V,
		W_1500W_48V,
		UNKNOWN;
		
		/**
		 * Takes byte 0 of a data packet; any value outside 1 to 8 gives UNKNOWN, and then no
		 * readings are decoded.
		 */
		private static MpptType getType(int type) {
			MpptType result = UNKNOWN;
			switch(type) {
			case 0x01:
				result = W_400W_12V;
				break;
			case 0x02:
				result = W_600W_12V;
				break;
			case 0x03:
				result = W_1000W_24V;
				break;
			case 0x04:
				result = W_600W_24V;
				break;
			case 0x05:
				result = W_1000W_24V;
				break;
			case 0x06:
				result = W_1000W_48V;
				break;
			case 0x07:
				result = W_1500W_24V;
				break;
			case 0x08:
				result = W_1500W_48V;
				break;
			}
			return result;
		}
	}
	
	/**
	 * Takes a copy of the characteristic's value at queue time, because a later setValue on the
	 * same shared characteristic object would overwrite it; updateData puts this copy back just
	 * before writing.
	 */
	class Request {
		BluetoothGattCharacteristic characteristic;
		byte[] data;
		boolean isWrite;
		Request(BluetoothGattCharacteristic c,byte[] d,boolean isWrite) {
			this.characteristic=c;
			this.data=d;
			this.isWrite=isWrite;
		}
	}
	
	
	/**
	 * Keys are per device, such as "name_" followed by the address.
	 */
	private String getNamePreference() {
		return mBLEDevice!=null?"name_"+mBLEDevice.getAddress():"";
	}
	
	private String getCodePreference() {
		return mBLEDevice!=null?"code_"+mBLEDevice.getAddress():"";
	}
	
	private String getIconPreference() {
		return mBLEDevice!=null?"icon_"+mBLEDevice.getAddress():"";
	}
	
	/**
	 * All devices share one private preferences file named after the app package.
	 */
	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public Device(Context context, String id) {
		super(context, id);
		mName=context.getString(R.string.default_name);
		mIcon=null;
		mCode="0000";
		mDeviceCode=null;
		// Exactly three timer slots: setTimer needs an index from 0 to 2, and readTimers fills at
		// most three.
		mTimerList=new Timer[3];
		for(int i=0;i<3;i++) {
			// Each slot starts at the current time with both on and off disabled.
			mTimerList[i]=new Timer(new Date(),false,new Date(),false);
		}
	}

	public Device(Context context) {
		this(context,UUID.randomUUID().toString());
	}

	public Device(Context context,BluetoothDevice device) {
		this(context,device.getAddress());
		mBLEDevice=device;
		mQueue=new LinkedList<Request>();
		mMpptType=MpptType.UNKNOWN;
		SharedPreferences settings=getPreferences();
		// Stored values replace the defaults only when their key exists.
		if(settings.contains(getNamePreference()))
			mName=settings.getString(getNamePreference(), mName);
		if(settings.contains(getCodePreference()))
			mCode=settings.getString(getCodePreference(), mCode);
		if(settings.contains(getIconPreference())) {
			String path=settings.getString(getIconPreference(),"");
			if(path!="") {
				// decodeFile returns null for a missing or unreadable file, which leaves the
				// device without an icon.
				mIcon=BitmapFactory.decodeFile(path);
			}
		}
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBLEDevice;
	}

	public boolean isConnected() {
		return this.isConnected;
	}

	// GATT Service
	private static final String DEVICE_INFO = "180A";
	private static final String DEVICE_INFO_SOFTWARE_REVISION = "2A26";
	private static final String MPPT_SERVICE = "1821";
	private static final String C_MPPT_DATA_UUID = "2A51";
	private static final String C_MPPT_TIME_SYNC_UUID = "2A54";
	private static final String C_MPPT_BRAKE_UUID = "2A52";
	private static final String C_MPPT_TIMER_UUID = "2A53";
	private static final String C_MPPT_CODE_UUID = "2A57";
	

	@Override
	public String toString() {
		// Uses the address, so only a device built from a BluetoothDevice can be printed.
		return this.mBLEDevice.getAddress();
	}

	@Override
	public boolean equals(Object o) {
		// Equality is decided by BaseModule, and only for other Device objects.
		return (o instanceof Device) ? super.equals(o) : false;
	}

	public void connect() {
		if (mBLEDevice != null) {
			// On the first connect mBLEDeviceGatt is null; refreshDeviceCache catches the
			// exception and returns false, and the connect still proceeds.
			refreshDeviceCache(mBLEDeviceGatt);
			// The returned handle is not kept here; onConnectionStateChange stores it once the
			// link is up.
			mBLEDevice.connectGatt(mContext, false, new BluetoothGattCallback());
		}
	}

	public void disconnect() {
		// Cleared first, so checkDeviceCode fails until the code is read again after reconnecting.
		mDeviceCode=null;
		if (mBLEDevice != null && mBLEDeviceGatt != null) {
			this.isConnected = false;
			mBLEDeviceGatt.disconnect();
			try{
				mBLEDeviceGatt.close();
			}catch(NullPointerException e) {
				
			}
		}
	}
	
	public boolean checkDeviceCode(String code) {
		Log.d("test","checkDeviceCode");
		// With no device code known, every input fails to match, null included.
		return mDeviceCode!=null?mDeviceCode.equals(code):false;
	}
	
	public String getDeviceCode() {
		return mDeviceCode;
	}

	/**
	 * Always returns true, because the write is only queued; isBrake changes when
	 * onCharacteristicWrite passes the written value to updatePowerData. For example, sending 0x01
	 * while braked makes isBrake false.
	 */
	public boolean switchBrake() {
		Log.d("test", "switchOnOff 1");
		if(isBrake) {
			// The command is the opposite of the current state: 0x01 when braked, 0x02 otherwise.
			// This requires that service discovery has already set mBrakeCharacteristic.
			mBrakeCharacteristic.setValue(0x01,BluetoothGattCharacteristic.FORMAT_UINT8,0);
		}else {
			mBrakeCharacteristic.setValue(0x02,BluetoothGattCharacteristic.FORMAT_UINT8,0);
		}
		updateData(mBrakeCharacteristic, true);
		return true;
	}
	
	public void setConnected(boolean flag) {
		this.isConnected=flag;
		// Unlike direct assignments to isConnected, this also calls dataChange.
		dataChange();
	}

	public boolean isBrake() {
		return isBrake;
	}

	public float getBatteryVoltage() {
		return mBatteryVoltage;
	}

	public float getChargeCurrent() {
		return mChargeCurrent;
	}

	public float getChargePower() {
		return mChargePower;
	}

	public double getTotalPower() {
		return mTotalPower;
	}
	
	public void setName(String name) {
		mName=name;
		SharedPreferences settings=getPreferences();
		// commit writes synchronously, so the name is stored before dataChange runs.
		settings.edit().putString(getNamePreference(), mName).commit();
		dataChange();
	}
	
	public void setCode(String code) {
		mCode=code;
		SharedPreferences settings=getPreferences();
		settings.edit().putString(getCodePreference(), mCode).commit();
		dataChange();
	}
	
	public void setDeviceCode(String code) {
		Log.d("test","setDeviceCode "+mCodeCharacteristic);
		mDeviceCode=code;
		// Also saves the code as the local code; if the code characteristic is not known yet, only
		// local state changes.
		setCode(code);
		if(mCodeCharacteristic!=null) {
			mCodeCharacteristic.setValue(mCode);
			updateData(mCodeCharacteristic,true);
		}
	}
	
	public String getCode() {
		return mCode;
	}
	
	/**
	 * Builds a 9-byte frame: index, on flag, on hour, on minute, off flag, off hour, off minute,
	 * weekday mask and checksum. Example: index 1, on at 7:30, off disabled at 18:00, mask 0 gives
	 * a sum of 1+1+7+30+0+18+0+0=57, so byte 8 is 57.
	 */
	public void setTimer(int index,Timer timer) {
		Log.d("test","setTimer");
		mTimerList[index]=timer;
		byte[] output=new byte[9];
		output[0]=(byte) index;
		output[1]=(byte) (timer.isOnEnable()?1:0);
		Calendar cal=Calendar.getInstance();
		cal.setTime(timer.getOnTime());
		output[2]=(byte) cal.get(Calendar.HOUR_OF_DAY);
		output[3]=(byte) cal.get(Calendar.MINUTE);
		
		output[4]=(byte) (timer.isOffEnable()?1:0);
		cal.setTime(timer.getOffTime());
		output[5]=(byte) cal.get(Calendar.HOUR_OF_DAY);
		output[6]=(byte) cal.get(Calendar.MINUTE);
		
		output[7]=0x00;
		// The mask ORs together the getValue bits of every repeat day in the stored timer.
		for(Timer.Weekday t:this.mTimerList[index].getRepeat()) {
			output[7]|=t.getValue();
		}
		int sum=0;
		
		// The bytes are signed, but only the low eight bits of the sum are kept, so the checksum
		// equals the unsigned byte sum mod 256.
		for(int i=0;i<8; i++) {
			sum+=output[i];
		}
		output[8]=(byte) (sum&0xff);
		// Requires that discovery has already set mTimerCharacteristic.
		mTimerCharacteristic.setValue(output);
		updateData(mTimerCharacteristic, true);
	}
	
	public Timer[] getTimers() {
		return mTimerList;
	}
	
	public String getName() {
		return mName;
	}
	
	public Bitmap getIcon() {
		return this.mIcon;
	}
	
	public MpptStatus getStatus() {
		return this.mStatus;
	}
	
	public MpptType getMpptType() {
		return this.mMpptType;
	}
	
	/**
	 * The scaled icon is saved as a JPEG at quality 100 in the app's files directory. Its path is
	 * stored under the icon key so that the BluetoothDevice constructor can reload it.
	 */
	public void setIcon(Bitmap image) {
		{
			this.mIcon=image;
			// The icon is stretched to exactly 480x480, so the aspect ratio is not kept.
			mIcon = Bitmap.createScaledBitmap(image, 480, 480, false);
			File file=null;
			// When not connected, each call writes a new randomly named file; files from earlier
			// calls stay on disk.
			if(mBLEDeviceGatt!=null) {
				file=new File(mContext.getFilesDir(),
						mBLEDeviceGatt.getDevice().getAddress()+".jpg");
			}else {
				file=new File(mContext.getFilesDir(),
						UUID.randomUUID().toString()+".jpg");
			}
			FileOutputStream out =null;
			try {
				out=new FileOutputStream(file);
				mIcon.compress(Bitmap.CompressFormat.JPEG, 100, out);
				SharedPreferences settings=getPreferences();
				settings.edit().putString(getIconPreference(), file.getAbsolutePath()).commit();
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				try {
				    if (out != null) {
				        out.close();
				    }
				} catch (IOException e) {
				    e.printStackTrace();
				}
			}
		}
		dataChange();
	}
	
	public void updateStatus() {
		// Both are reads, so if a read for either is already queued, no second one is added.
		updateData(mBrakeCharacteristic,false);
		updateData(mDataOutputCharacteristic, false);
	}
	
	// Queues a GATT request (writes go first, duplicate reads are skipped) and sends the next one when idle
	private void updateData(BluetoothGattCharacteristic c,boolean isWrite) {
		Log.d("device", "==>updateData "+c+" size "+mQueue.size()+" write "+isWrite);
		if(c!=null) {
			if(!isWrite) {
				boolean isContain=false;
				for(Request rq:mQueue) {
					if(rq.characteristic==c) {
						isContain=true;
						break;
					}
				}
				if(!isContain) {
					// The read keeps the current value in its Request as well, although reads
					// never use it.
					Request request=new Request(c,c.getValue(),isWrite);
					mQueue.add(request);
				}
			}else {
				Request request=new Request(c,c.getValue(),isWrite);
				// Writes go to the front, so among waiting writes the newest is sent first; two
				// quick setTimer calls go out in reverse order.
				mQueue.addFirst(request);
			}
		}
		// Only one GATT operation is outstanding at a time: isBusy is set here and cleared in
		// onCharacteristicRead or onCharacteristicWrite, which then drain the next entry. Without
		// it, a second request would be issued while the first is still pending.
		if(!isBusy&&mQueue.size()>0) {
			isBusy=true;
			Request request=mQueue.get(0);
			BluetoothGattCharacteristic targetCharacteristic=request.characteristic;
			if(mBLEDeviceGatt!=null) {
				// A request that the stack refuses gets no callback, so the busy flag follows
				// the answer of the call.
				if(request.isWrite) {
					request.characteristic.setValue(request.data);
					isBusy=mBLEDeviceGatt.writeCharacteristic(targetCharacteristic);
				}else {
					isBusy=mBLEDeviceGatt.readCharacteristic(targetCharacteristic);
				}
			}
			try{
				// The request is taken off only after it has been issued; the catch covers an
				// already empty queue.
				mQueue.removeFirst();
			}catch(NoSuchElementException e) {
				
			}
			// With isBusy true this recursive call returns at once, and the queue advances from
			// the GATT callbacks; after a refused request it sends the next one.
			updateData(null, false);
		}
	}

	/**
	 * refresh is looked up by reflection; any exception, including one from a null gatt, makes the
	 * result false.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt) {
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				return (Boolean) refresh.invoke(gatt);
			}
		} catch (Exception e) {
		}
		return false;
	}

	class BluetoothGattCallback extends
			android.bluetooth.BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d("device", "device connected");
				// The only place where mBLEDeviceGatt is set to a handle.
				mBLEDeviceGatt = gatt;
				// High connection priority needs API level 21 or later.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
					mBLEDeviceGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
				// Resets the flag so the queue can start again after a reconnect.
				isBusy=false;
				mBLEDeviceGatt.discoverServices();
				LifeCycleCallbacks.get().setConnectedDevice(Device.this);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.d("device", "device disconnected");
				mBLEDeviceGatt = null;
				// The dropped link's client is released, so reconnects do not use up client slots.
				gatt.close();
				// Pending requests are dropped on disconnect, because they would be sent on a
				// closed or null gatt. isBusy is reset only on the next connect.
				mQueue.clear();
				isConnected=false;
				// Sets the flag a second time and calls dataChange so observers see the drop.
				setConnected(false);
			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				Log.d("device", "device connecting");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d("device", "onServicesDiscovered");
			// isConnected turns true as soon as discovery ends, but setConnected and its
			// notification run only once the MPPT service is found.
			isConnected=true;
			for (BluetoothGattService service : gatt.getServices()) {
				Log.d("test", "service " + service.getUuid().toString());
				// Matches a substring of the full 128-bit UUID string; the MPPT check has no
				// uppercasing, but its code has only digits.
				if (service.getUuid().toString().toUpperCase()
						.contains(DEVICE_INFO)) {
					for (BluetoothGattCharacteristic c : service
							.getCharacteristics()) {
						if (c.getUuid().toString().toUpperCase()
								.contains(DEVICE_INFO_SOFTWARE_REVISION)) {
							// The software revision read is answered in the VERSION case of
							// onCharacteristicRead.
							updateData(c,false);
						}
					}
				}else if (service.getUuid().toString().contains(MPPT_SERVICE)) {
					setConnected(true);
					for (BluetoothGattCharacteristic c : service
							.getCharacteristics()) {
						switch(checkCharacteristic(c)) {
						case BRAKE:
							mBrakeCharacteristic = c;
							break;
						case DATA:
							mDataOutputCharacteristic = c;
							break;
						case CODE:
							mCodeCharacteristic=c;
							break;
						case TIME_SYNC:
							mTimeSyncCharacteristic = c;
							// Builds a frame of hour, minute, second, weekday from 1 for Monday to
							// 7 for Sunday, and a checksum. Example: 14:05:30 on a Wednesday gives
							// 14+5+30+3=52.
							Calendar cal=Calendar.getInstance();
							byte[] time_sync_data=new byte[5];
							time_sync_data[0]=(byte) cal.get(Calendar.HOUR_OF_DAY);
							time_sync_data[1]=(byte) cal.get(Calendar.MINUTE);
							time_sync_data[2]=(byte) cal.get(Calendar.SECOND);
							switch(cal.get(Calendar.DAY_OF_WEEK)) {
							case Calendar.MONDAY:time_sync_data[3]=1;break;
							case Calendar.TUESDAY:time_sync_data[3]=2;break;
							case Calendar.WEDNESDAY:time_sync_data[3]=3;break;
							case Calendar.THURSDAY:time_sync_data[3]=4;break;
							case Calendar.FRIDAY:time_sync_data[3]=5;break;
							case Calendar.SATURDAY:time_sync_data[3]=6;break;
							case Calendar.SUNDAY:time_sync_data[3]=7;break;
							}
							Log.d("time sync", time_sync_data[0]+":"+time_sync_data[1]+" : "+time_sync_data[2]+" "+time_sync_data[3]);
							// For valid times the sum is at most 23+59+59+7=148, and the byte cast
							// keeps its low eight bits.
							time_sync_data[4]=(byte) ((time_sync_data[0]+time_sync_data[1]+time_sync_data[2]+time_sync_data[3])&0xffff);
							mTimeSyncCharacteristic.setValue(time_sync_data);
							// This write goes to the front of the queue, ahead of any reads
							// already queued.
							updateData(mTimeSyncCharacteristic,true);
							break;
						case TIMER:
							mTimerCharacteristic = c;
							break;
						default:
							break;
						}
						// Every recognized characteristic, time sync included, also gets a read
						// queued, so the first values arrive without further calls.
						if(checkCharacteristic(c)!=CharacteristicType.UNKNOW) {
							updateData(c,false);
						}
					}
				}
			}
		}

		/**
		 * Only 0x01 means not braked; any other value, 0x02 included, counts as braked.
		 */
		private void updatePowerData(BluetoothGattCharacteristic c) {
			int value = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
			Log.d("device","power "+value);
			isBrake = value!=0x01;
			dataChange();
		}
		
		/**
		 * Packet layout: byte 0 type, byte 2 status, bytes 3-4 voltage in tenths, 5-6 current in
		 * tenths, 7-8 power, 9-12 total in tenths, all big-endian. mMpptType and dataChange are
		 * updated even when the readings are not.
		 */
		private void updateOutputStatusData(BluetoothGattCharacteristic c) {
			byte[] data = c.getValue();
			if(data==null) return;
			Log.d("test", "length "+data.length);
			if(data.length==0) return;
			mMpptType=MpptType.getType(data[0]);
			switch(mMpptType) {
			case W_400W_12V:
				if(data.length<13) break;
				mStatus = MpptStatus.checkMpptStatus(data[2]);
				// Example: bytes 0x01 and 0x2C give 1*256+44=300, that is 30.0 volts.
				mBatteryVoltage = (unsignedbyte(data[3]) * 256 + unsignedbyte(data[4])) / 10.0f;
				mChargeCurrent = (unsignedbyte(data[5]) * 256 + unsignedbyte(data[6])) / 10.0f;
				mChargePower = unsignedbyte(data[7]) * 256 + unsignedbyte(data[8]);
				// A 32-bit big-endian count in doubles; 0x00,0x00,0x03,0xE8 gives 1000, that is
				// 100.0.
				mTotalPower = (unsignedbyte(data[9]) * Math.pow(256.0, 3) + unsignedbyte(data[10])
						* Math.pow(256.0, 2) + unsignedbyte(data[11]) * 256 + unsignedbyte(data[12])) / 10.0;
				break;
			case W_600W_12V:
			case W_600W_24V:
			case W_1000W_24V:
			case W_1000W_48V:
			case W_1500W_24V:
			case W_1500W_48V:
				if(data.length<13) break;
				mStatus = MpptStatus.checkMpptStatus(data[2]);
				mBatteryVoltage = (unsignedbyte(data[3]) * 256 + unsignedbyte(data[4])) / 10.0f;
				mChargeCurrent = (unsignedbyte(data[5]) * 256 + unsignedbyte(data[6])) / 10.0f;
				mChargePower = unsignedbyte(data[7]) * 256 + unsignedbyte(data[8]);
				mTotalPower = (unsignedbyte(data[9]) * Math.pow(256.0, 3) + unsignedbyte(data[10])
						* Math.pow(256.0, 2) + unsignedbyte(data[11]) * 256 + unsignedbyte(data[12])) / 10.0f;
				break;
			default:
				break;
			}
			Log.d("test", "mStatus " + mStatus);
			Log.d("test", "mBatteryVoltage " + mBatteryVoltage);
			Log.d("test", "mChargeCurrent " + mChargeCurrent);
			Log.d("test", "mChargePower " + mChargePower);
			Log.d("test", "mTotalPower " + mTotalPower);
			dataChange();
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic c, int status) {
			switch(checkCharacteristic(c)) {
			case BRAKE:
				Log.d("device", "read POWER");
				updatePowerData(c);
				break;
			case DATA:
				Log.d("device", "read DATA_OUTPUT");
				updateOutputStatusData(c);
				break;
			case CODE:
				// The code read from the device becomes the device code and is also stored as the
				// local code.
				String code=c.getStringValue(0);
				Log.d("device","code read");
				mDeviceCode=code;
				setCode(code);
				break;
			case TIMER:
				readTimers();
				break;
			case VERSION:
				String version = c.getStringValue(0);
				// The version must match the resource string exactly; either way the broadcast
				// goes out, with is_need_update saying which case applies.
				String support_version = mContext.getString(R.string.firmware_version);
				if (!version.equals(support_version)) {
					Intent ni=new Intent();
					ni.setAction(ACTION_FIRMWARE_UPDATE);
					ni.putExtra("is_need_update", true);
					mContext.sendBroadcast(ni);
				}
				else {
					Intent ni=new Intent();
					ni.setAction(ACTION_FIRMWARE_UPDATE);
					ni.putExtra("is_need_update", false);
					mContext.sendBroadcast(ni);
				}
				break;
			default:
				break;
			}
			// Clearing the flag and calling updateData with null sends the next queued request.
			isBusy = false;
			updateData(null, false);
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic c, int status) {
			// The callback passes back the written value, so brake writes update isBrake here;
			// timer writes send a TIMER_UPDATE broadcast.
			switch(checkCharacteristic(c)) {
			case BRAKE:
				updatePowerData(c);
				break;
			case DATA:
				updateOutputStatusData(c);
				break;
			case TIMER:
				Intent i=new Intent();
				i.setAction(DataChangeReceiver.TIMER_UPDATE);
				mContext.sendBroadcast(i);
				break;
			default:break;
			}
			isBusy = false;
			updateData(null, false);
		}

		/**
		 * Decodes 6-byte records: a flag byte (0x80 on enabled, 0x40 off enabled), on hour, on
		 * minute, off hour, off minute and weekday mask. A 12-byte value fills two timers;
		 * leftover bytes and records past the third are ignored.
		 */
		private void readTimers() {
			byte[] d=mTimerCharacteristic.getValue();
			if(d==null) return;
			for(int i=0;i<d.length/6&&i<mTimerList.length;i++) {
				boolean isOn=false;
				if((d[i*6]&0x80)==0x80) isOn=true;
				boolean isOff=false;
				if((d[i*6]&0x40)==0x40) isOff=true;
				int onHour=d[i*6+1];
				int onMinute=d[i*6+2];
				int offHour=d[i*6+3];
				int offMinute=d[i*6+4];
				// The mask is widened with its sign, so a mask with bit 0x80 set becomes a
				// negative int.
				int weekday=d[i*6+5];
				// Only hour and minute are set, so the dates carry today's date and the current
				// seconds.
				Calendar offTime=Calendar.getInstance();
				offTime.set(Calendar.HOUR_OF_DAY, offHour);
				offTime.set(Calendar.MINUTE, offMinute);
				Calendar onTime=Calendar.getInstance();
				onTime.set(Calendar.HOUR_OF_DAY, onHour);
				onTime.set(Calendar.MINUTE, onMinute);
				mTimerList[i].setTimer(onTime.getTime(),isOn,offTime.getTime(),isOff,weekday);
			}
		}

		/**
		 * Example: (byte)0xC8 is -56 as a signed byte and 200 after masking.
		 */
		private int unsignedbyte(byte b) {
			return (b & 0xff);
		}
		
		/**
		 * The checks run in order and the first one that matches wins; each compares a short code
		 * against the uppercased full UUID string.
		 */
		private CharacteristicType checkCharacteristic(BluetoothGattCharacteristic c) {
			if (c.getUuid().toString().toUpperCase()
					.contains(C_MPPT_BRAKE_UUID)) {
				return CharacteristicType.BRAKE;
			} else if (c.getUuid().toString().toUpperCase()
					.contains(C_MPPT_TIME_SYNC_UUID)) {
				return CharacteristicType.TIME_SYNC;
			} else if (c.getUuid().toString().toUpperCase()
					.contains(C_MPPT_DATA_UUID)) {
				return CharacteristicType.DATA;
			} else if (c.getUuid().toString().toUpperCase()
					.contains(C_MPPT_TIMER_UUID)) {
				return CharacteristicType.TIMER;
			} else if (c.getUuid().toString().toUpperCase()
					.contains(C_MPPT_CODE_UUID)) {
				return CharacteristicType.CODE;
			} else if (c.getUuid().toString().toUpperCase()
					.contains(DEVICE_INFO_SOFTWARE_REVISION)) {
				return CharacteristicType.VERSION;
			}
			return CharacteristicType.UNKNOW;
		}
	}
	
	/**
	 * Characteristics classed as UNKNOW are neither stored nor read during discovery.
	 */
	private enum CharacteristicType {
		BRAKE,DATA,TIME_SYNC,TIMER,CODE,VERSION,UNKNOW;
	}
}
