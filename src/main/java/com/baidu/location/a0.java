/*
 * Holds shared constants: a service name string, a set of integer codes and a storage path. Every
 * interface field is implicitly public, static and final, so any class that implements this
 * interface reads them by their bare names.
 */
package com.baidu.location;

import android.os.Environment;

interface a0 {
   String i = "baidu_location_service";

   int A = 54;
   int B = 55;
   int C = 51;
   int D = 53;
   int E = 13;
   int F = 12000;
   int G = 22;
   int H = 65;
   int if_ = 203;
   int for_ = 2;
   int byte_ = 1;
   int do__2 = 25;

   int K = 21;
   int L = 1;
   int M = 61;
   int N = 64;
   int O = 5120;
   int P = 205;
   int Q = 11;
   int r_2 = 4;
   int s_2 = 63;
   int t_2 = 201;
   int u = 62;
   int v_2 = 91;
   int w_2 = 71;
   int x = 41;
   int y_2 = 81;
   int z_2 = 56;

   int else_ = 12;
   int goto_ = 14;
   int k_2 = 3;
   int n = 28;
   int o_2 = 23;
   int p = 27;
   int q_2 = 15;


   int b = 204;
   int char_ = 26;
   int d_2 = 0;
   int e_3 = 42;

   int f_2 = 52;
   int g_2 = 110;
   
   
   int h_2 = 31;
   int j_2 = 206;
   int l_2 = 101;
   int long_ = 202;
   int m_2 = 57;
   int new_ = 208;
   
   
   int case_ = 43;
   int c_2 = 209;
   int J = 207;
   
   
   
   int int_ = 111;
   
   
   
   int void_ = 24;
   int try_ = 92;
   /**
    * Unlike the other fields this is not a compile-time constant: it is computed once, when the
    * interface is first initialized, from the external storage directory at that moment with
    * /baidu/tempdata appended.
    */
   String I = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
