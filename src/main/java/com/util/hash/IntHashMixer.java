/*
 * Scrambles an int through xor-shifts and odd multiplies; each step is invertible, so distinct
 * inputs never map to the same output.
 */
package com.util.hash;

/**
 * 整形哈希值计算，生成的哈希值比原来的更均匀<br>
 * 注意：原来的哈希本省就要比较均匀，否则同样会有大量碰撞
 */
public final class IntHashMixer {
	
	public static int mix(int hash) {
		int code = ((hash >>> 16) ^ hash) * -2048144789;
		code = (((code >>> 13 ) ^ code) * -1028477387);
	    code = (code >>> 16) ^ code;
	    return code;
	}
			
}
