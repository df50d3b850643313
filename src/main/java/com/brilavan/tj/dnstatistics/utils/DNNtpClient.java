/*
 * Queries an NTP server over UDP to measure how far the local clock is from server time.
 * requestTime sends a 48-byte client packet stamped with the local time and receives the reply
 * into the same buffer. It decodes the reply with readUInt32 and readTimestamp and checks it with
 * validateResponse. Only on success does it store the offset, the corrected time, the boot-clock
 * reference and the round-trip time for the getters. Before the first successful call all four
 * values are 0.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.os.SystemClock;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.tj.dnstatistics.constants.DNConstant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class DNNtpClient {

    private long timeOffset;
    private long ntpTime;
    private long ntpTimeReference;
    private long roundTripTime;


    private static class NtpException extends Exception {
        public NtpException(String message) {
            super(message);
        }
    }

    // 校验服务器响应
    private static void validateResponse(byte leapIndicate, byte mode, int stratum, long transmitTime) throws NtpException {
        // 闰秒指示为3表示服务器未同步
        if (leapIndicate == 3) {
            throw new NtpException("unsynchronized server");
        }
        // 必须是服务器返回报文
        if (mode != 4 && mode != 5) {
            // Mode 4 is a server reply and 5 a broadcast; anything else, such as an echoed client
            // packet (mode 3), is rejected.
            throw new NtpException("untrusted mode: " + mode);
        }
        // 可信赖的域首标值
        if ((stratum == 0) || (stratum > 15)) {
            throw new NtpException("untrusted stratum: " + stratum);
        }
        // 发送时间不能为0
        if (transmitTime == 0) {
            throw new NtpException("zero transmitTime");
        }
    }

    // 读取
    private long readUInt32(byte[] buffer, int offset) {
        // 无符号32位数
        int i0 = buffer[offset++];
        int i1 = buffer[offset++];
        int i2 = buffer[offset++];
        int i3 = buffer[offset];
        // Java bytes are signed, so a byte with the top bit set is mapped back into 0..255: 0xF0
        // reads as -16 and becomes 0x70 + 0x80 = 240.
        i0 = (i0 & 0x80) == 0x80 ? (i0 & 0x7F) + 0x80 : i0;
        i1 = (i1 & 0x80) == 0x80 ? (i1 & 0x7F) + 0x80 : i1;
        i2 = (i2 & 0x80) == 0x80 ? (i2 & 0x7F) + 0x80 : i2;
        i3 = (i3 & 0x80) == 0x80 ? (i3 & 0x7F) + 0x80 : i3;
        // Big-endian assembly into a long, so values up to 2^32 - 1 stay positive.
        return (((long) i0) << 24) + (((long) i1) << 16) + (((long) i2) << 8) + ((long) i3);
    }


    // 读取 8字节
    private long readTimestamp(byte[] buffer, int offset) {
        //  起始时间
        long seconds = readUInt32(buffer, offset);
        //  时间小数位
        long fraction = readUInt32(buffer, offset + 4);
        // 2208988800 is the number of seconds from the NTP epoch to the Unix epoch; the fraction
        // counts units of 1/2^32 s, so 0x80000000 gives 500 ms, and an all-zero timestamp stays 0
        // so validateResponse can reject it.
        return ((seconds == 0) && (fraction == 0)) ? 0 : (seconds - 2208988800L) * 1000L + ((fraction * 1000L) / 0x100000000L);
    }


    private void writeTimestamp(byte[] buffer, int offset, long time) {
        if (time == 0) {
            Arrays.fill(buffer, offset, offset + 8, (byte) 0);
            return;
        }
        // 时间是按秒转换成字节
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += 2208988800L; // UTC时间从1900年计算 到1970年，seconds  为秒数
        //  转换成字节
        buffer[offset++] = (byte) (seconds >> 24);
        buffer[offset++] = (byte) (seconds >> 16);
        buffer[offset++] = (byte) (seconds >> 8);
        buffer[offset++] = (byte) (seconds >> 0);
        // Example: time 1500 gives seconds 1 and milliseconds 500, so fraction = 500 * 2^32 / 1000
        // = 0x80000000, whose top three bytes are 0x80, 0x00 and 0x00.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte) (fraction >> 24);
        buffer[offset++] = (byte) (fraction >> 16);
        buffer[offset++] = (byte) (fraction >> 8); // 3 bytes fraction
        // The lowest byte is a random value rather than the fraction's low bits.
        buffer[offset] = (byte) (Math.random() * 255.0);
    }


    /**
     * 获取本地时钟与服务器时间的偏移量
     *
     * @return
     */
    public long getTimeOffset() {
        return timeOffset;
    }


    /**
     * 获取准确的ntp时间（可能是本地时间 + 矫正偏移量timeOffset）
     *
     * @return
     */
    public long getNtpTime() {
        return ntpTime;
    }


    /**
     * 获取系统返回时间时系统时间
     *
     * @return
     */
    public long getNtpTimeReference() {
        // Boot-clock reading taken when the reply arrived; the current time follows as
        // getNtpTime() + (elapsedRealtime() - this value).
        return ntpTimeReference;
    }


    /**
     * 获取测量间隔往返时间
     *
     * @return
     */
    public long getRoundTripTime() {
        return roundTripTime;
    }


    public boolean host2Address(String host) {
        try {
            // getByName throws UnknownHostException rather than returning null, so a name that
            // resolves gives true and one that does not gives false.
            InetAddress address = InetAddress.getByName(host);
            if (address != null) {
                return true;
            }
        } catch (UnknownHostException e) {
            return false;
        }
        return false;
    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            // receive below throws once timeout milliseconds pass without a reply, and the catch
            // turns that into false.
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[48];
            // 构建请求包
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // LI=0, VN=3, Mode=3(客户端)
            buffer[0] = 0x1B;
            // 当地挂钟时间ms
            long requestTicks = System.currentTimeMillis();
            // 时间开始时间测量流逝
            long requestTime = SystemClock.elapsedRealtime();
            // The local send time goes into the transmit field (bytes 40-47); the server echoes it
            // back as the originate timestamp read at offset 24.
            writeTimestamp(buffer, 40, requestTicks);
            socket.send(request);

            // The reply overwrites the request buffer in place.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            //  估计请求往返的大致时间
            long responseTime = SystemClock.elapsedRealtime();
            // Derived from the boot-clock time elapsed since sending, so a wall-clock change
            // during the exchange does not skew it.
            long responseTicks = requestTicks + (responseTime - requestTime);
            // 提取包头域
            //第 0 个字节：由 LI（2 位）、VN（3 位）、Mode（3 位）三部分组成
            byte leapIndicate = (byte) ((buffer[0] >> 6) & 0x3); //向右移动6位，获取前2位数，  LI表示闰秒、
            byte mode = (byte) (buffer[0] & 0x7); // Mode表示协议模式  模式为3时，表示客户  、模式为4时表示服务器(7的二进制是111 ，与运算后 是3bit的值）
            int stratum = (buffer[1] & 0xFF); //第1个字节，Stratum为分层数，代表本机离参考时间源的远近  8位 无符号整数，最大可表示255，但协议规定取值范围为 0 (not valid) ~15
            long originateTime = readTimestamp(buffer, 24); // 第24~31个字节，Originate timestamp: 客户端发出请求的时间
            long receiveTime = readTimestamp(buffer, 32); // 第32~39个字节，Receive timestamp: 服务器收到请求包的时间
            long transmitTime = readTimestamp(buffer, 40); // 第40~47个字节，Transmit timestamp: 服务器发出响应的时间

            // 检查服务器响应的有效性
            validateResponse(leapIndicate, mode, stratum, transmitTime);
            // 不包括服务器处理时间，以近似来回传输时间
            long delta = (responseTime - requestTime) - (transmitTime - receiveTime);
            // 客户和服务器之间的时间偏移量
            long offset = ((receiveTime - originateTime) + (transmitTime - responseTicks)) / 2;

            LogUtil.i(DNConstant.TAG, " Request time form ntp server success, " + address.toString() + " ,roundTripTime: " + delta);
            LogUtil.i(DNConstant.TAG, "round trip: " + delta + "ms, clock offset: " + offset + "ms");

            // 保存结果
            this.timeOffset = offset;
            // Example: originate 1000, receive 1600, transmit 1610 and 220 ms elapsed, so
            // responseTicks is 1220; offset = (600 + 390) / 2 = 495, delta = 220 - 10 = 210, and
            // ntpTime = 1220 + 495 = 1715.
            this.ntpTime = responseTicks + offset;
            this.ntpTimeReference = responseTime;
            this.roundTripTime = delta;
            return true;
        } catch (Exception e) {
            // Any failure, including resolution, timeout or a rejected reply, leaves the values
            // stored by the last success in place.
            LogUtil.i(DNConstant.TAG, " current NTP: " + host + " not pulled to time , msg: " + e.getMessage());
            return false;
        } finally {
            if (socket != null) {
                // Runs on both success and failure, so the socket is released after each attempt.
                socket.close();
            }
        }
    }


}
