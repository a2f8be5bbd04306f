/*
 * Creates and checks message detection codes that bind an encoded message to an epoch through a
 * keyed HMAC. calculateMDC derives a key from the epoch and the caller's key with generateMDCKey
 * and draws a random salt. It then hashes the salt plus the encoded message, and packs the epoch,
 * version, salt and MAC into an MDC message aimed at the source message's ID. verifyMDC reads the
 * stored epoch back and checks the ID, the expiry window, the record length and the version. It
 * then derives the key again from the stored epoch, recomputes the MAC with the stored salt and
 * compares the two. The static tables are filled once in the static block and shared by every
 * instance.
 */
package ObnoRix.DC;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBRandom;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCMessageMDCMessage;
import ObnoRix.Base.TElHMACKeyMaterial;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/*
 MDC record: [version word] + [salt] + HMAC(key, salt + encoded message),
 prefixed in the MDC message with the 8-byte big-endian epoch.
 */
public class TElDCMDC extends TObject
{

  /**
   * An 8-byte constant fed into every round of key derivation; it is filled in the static block.
   */
  static byte[] mdcKeyMagic = new byte[8] ;

  /**
   * An 8-byte starting key for each block's chain of HMAC rounds.
   */
  static byte[] mdcKeySeed = new byte[8] ;

  /**
   * The number of chained HMAC rounds for each output block.
   */
  static int mdcIterCount = 1024;

  /**
   * The key-derivation hash; its digest size decides how many blocks are needed.
   */
  static int mdcHashAlg = SBConstants.SB_ALG_SHA1;

  protected final byte[] generateMDCKey(int Epoch, byte[] Key, int Len)
  {
    byte[] result = new byte[0];

    byte[] Buf = new byte[0];
    TElHashFunction HashFunc = null ;
    int block =0;
    int blocks =0;
    int iter =0; 

    TElHMACKeyMaterial KM = null;

    // Rounds up Len to whole digests. With SHA-1 (20 bytes) and Len 32, (31/20)+1 gives 2 blocks,
    // or 40 bytes, which are cut to 32 at the end.
    blocks = (((Len -1) / (TElHashFunction.getDigestSizeBits(TElHashFunction.class, mdcHashAlg, null)>>>3)) + 1);

    KM = new TElHMACKeyMaterial(null);
    try
    {
      result = SBUtils.emptyArray();
      for (block = 0; block<= (blocks - 1);block++)
      {

        // each iteration keys the HMAC with the previous output
        Buf = SBUtils.cloneArray(mdcKeySeed, 0, 8);
        // Each round keys the HMAC with the previous round's output, starting from the seed, and
        // hashes the same inputs. Only the last round's output is kept for the block.
        for (iter = 0; iter<= mdcIterCount - 1;iter++)
        {

          KM.setKey(SBUtils.cloneArray(Buf));

          HashFunc = new TElHashFunction(mdcHashAlg, (TElCustomCryptoProvider)null);
          try
          {
            HashFunc.setKey(KM);

            HashFunc.update(SBUtils.cloneArray(mdcKeyMagic, 0, 8));
            // The epoch is masked to an unsigned 32-bit value before being written as 8 bytes.
            HashFunc.update(SBUtils.getBytes64(Epoch & 0xffffffffL));
            HashFunc.update(SBUtils.getC7());

            // A null or empty Key falls back to the result of getComputerUID.
            if (((Key == null) ? 0 :(Key.length)) <= 0)
              HashFunc.update(getComputerUID());
            else
              HashFunc.update(Key);

            // Including the block index makes each block's chain produce a different output.
            HashFunc.update(SBUtils.getBytes32(block));

            Buf = HashFunc.finish();
          }
          finally
          {
            Object[] holder = new Object[] { HashFunc };
            SBUtils.freeAndNil(holder);
            HashFunc = (TElHashFunction) holder[0];
          }
        }

        result = SBUtils.sbConcatArrays(result, SBUtils.cloneArray(Buf));
      }

      // Cuts the concatenated blocks down to exactly Len bytes.
      result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[Len], false, true);
    }
    finally
    {
      Object[] holder = new Object[] { KM };
      SBUtils.freeAndNil(holder);
      KM = (TElHMACKeyMaterial) holder[0];
    }

    return result;
  }

  protected final byte[] getComputerUID()
  {
    byte[] result = new byte[0];

    // no computer UID is available, an empty value is used
    result = new byte[0];

    return result;
  }

  /**
   * Returns the version word, salt and MAC when HmacOnly is false, or just the MAC when it is
   * true.
   */
  protected final byte[] generateMessageMDCRecord(TElDCBaseMessage Msg, byte[] Key, byte[] Salt, boolean HmacOnly)
  {
    byte[] result = new byte[0];

    byte[] MsgData = new byte[0];
    byte[] Hash = new byte[0];

    TElHMACKeyMaterial KM = null ;
    TElHashFunction HF = null ;

    TElMemoryStream MS = new TElMemoryStream();
    try
    {
      // The message is serialised with the DC ASN.1 encoding, so the calculating side and the
      // verifying side must encode identical bytes.
      Msg.saveToStream(MS, SBDCASN1Enc.dcasn1Encoding(), "");
      MsgData = (byte[]) system.fpc_setlength_dynarr_generic(MsgData, new byte[(int)MS.getSize()], false, true);
      MS.setPosition(0);
      MS.read(MsgData, 0, (MsgData == null) ? 0 : (MsgData.length) - 0);
    }
    finally
    {
      Object[] holder = new Object[] { MS };
      SBUtils.freeAndNil(holder);
      MS = (TElMemoryStream) holder[0];
    }

    KM = new TElHMACKeyMaterial(null);
    try
    {
      KM.setKey(Key);
      HF = new TElHashFunction(SBDCSec.SB_DC_MDC_MAC_ALGORITHM, KM);
      try
      {
        // The salt comes before the message data. Both callers depend on this order for their MACs
        // to match.
        HF.update(Salt);
        HF.update(MsgData);
        Hash = HF.finish();
      }
      finally
      {
        Object[] holder = new Object[] { HF };
        SBUtils.freeAndNil(holder);
        HF = (TElHashFunction) holder[0];
      }
    }
    finally
    {
      Object[] holder = new Object[] { KM };
      SBUtils.freeAndNil(holder);
      KM = (TElHMACKeyMaterial) holder[0];
    }

    // The verifying path asks for the MAC alone so that it can be compared directly with the
    // stored one.
    if (!HmacOnly)
      result = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromWordBE((short) (SBDCSec.SB_DC_MDC_VER & 0xffff)), Salt, Hash);
    else
      result = Hash;

    return result;
  }

  /**
   * Prefixes Buf with its length in two big-endian bytes; a null Buf gets the prefix 0, 0.
   */
  protected final byte[] writeVarSizeByteArray(byte[] Buf)
  {
    byte[] result = new byte[0];

    byte[] LenBuf = new byte[0];

    int Len =0;

    Len = (Buf == null) ? 0 : (Buf.length) - 0;
    LenBuf = (byte[]) system.fpc_setlength_dynarr_generic(LenBuf, new byte[2], false, true);

    // two-byte big-endian length prefix
    LenBuf[0] = (byte)(Len >>> 8 & 0xFF);
    LenBuf[1] = (byte)(Len & 0xFF);

    result = SBUtils.sbConcatArrays(LenBuf, Buf);

    return result;
  }

  public final TElDCMessageMDCMessage calculateMDC(TElDCBaseMessage Msg, int Epoch, byte[] Key)
  {
    byte[] MDC = new byte[0];
    byte[] EncKey = new byte[0];
    byte[] Salt = new byte[0];

    // The key comes from the current epoch; verifyMDC later derives it again from the epoch stored
    // in the record.
    EncKey = generateMDCKey(Epoch, Key, SBDCSec.SB_DC_MDC_KEY_LEN);

    Salt = (byte[]) system.fpc_setlength_dynarr_generic(Salt, new byte[SBDCSec.SB_DC_MDC_SALT_LEN], false, true);
    // A fresh random salt makes two MDCs of the same message differ.
    SBRandom.sbRndGenerate(Salt, 0, (Salt == null) ? 0 : (Salt.length) - 0);

    MDC = generateMessageMDCRecord(Msg, EncKey, Salt, false);

    TElDCMessageMDCMessage result = new TElDCMessageMDCMessage();
    result.setTargetID(Msg.getID());
    // The epoch is prepended as 8 bytes so that verifyMDC can recover it.
    result.setMDC(SBUtils.sbConcatArrays(SBUtils.getBytes64(Epoch & 0xffffffffL), MDC));

    return result;
  }

  public final TSBDCMDCVerificationResult verifyMDC(TElDCBaseMessage Msg, TElDCMessageMDCMessage MDCMsg, int Epoch, int ExpirationTime, byte[] Key)
  {
    TSBDCMDCVerificationResult result = TSBDCMDCVerificationResult.mdcSuccess;

    byte[] MDCRec = new byte[0];
    byte[] EncKey = new byte[0];
    byte[] Hmac = new byte[0];

    byte[] OrigHmac = new byte[0];
    byte[] OrigSalt = new byte[0];

    int OrigEpoch =0;

    // Every failed check below leaves mdcFailure, except the expiry test, which returns
    // mdcExpired.
    result = TSBDCMDCVerificationResult.mdcFailure;
    if (system.fpc_unicodestr_compare_equal(Msg.getID(), MDCMsg.getTargetID()) != 0 )
      return result;

    // An MDC shorter than 8 bytes has no epoch and stays a failure.
    if (((MDCMsg.getMDC() == null) ? 0 :(MDCMsg.getMDC().length)) >= 8)
    {
      OrigEpoch = (int) SBUtils.getInt64BEFromByteArray(MDCMsg.getMDC(), 0);

      MDCRec = SBUtils.cloneArray(MDCMsg.getMDC(), 8, ((MDCMsg.getMDC() == null) ? 0 :(MDCMsg.getMDC().length)) - 8);

      // An ExpirationTime of 0 turns the window check off. XOR with 0x80000000 makes the signed
      // compares behave as unsigned ones. For example, with stored epoch 100 and expiry 50, a
      // current epoch of 151 is expired while 150 passes. A stored epoch later than the current
      // one is also rejected.
      if (ExpirationTime != 0)
      {
        // unsigned comparison of the epochs
        if (((OrigEpoch ^ 0x80000000) > (Epoch ^ 0x80000000)) || ((OrigEpoch +ExpirationTime ^ 0x80000000) < (Epoch ^ 0x80000000)))
        {
          result = TSBDCMDCVerificationResult.mdcExpired;
          return result;
        }
      }

      // The record must hold the version word, the salt and the MAC; any extra trailing bytes are
      // ignored.
      if (((MDCRec == null) ? 0 :(MDCRec.length)) >= (2 + SBDCSec.SB_DC_MDC_SALT_LEN + SBDCSec.SB_DC_MDC_MAC_DIGEST_LEN))
      {
        if ((SBUtils.getWordBEFromByteArray(MDCRec, 0) & 0xffff) == (SBDCSec.SB_DC_MDC_VER & 0xffff))
        {
          EncKey = generateMDCKey(OrigEpoch, Key, SBDCSec.SB_DC_MDC_KEY_LEN);
          OrigSalt = SBUtils.cloneArray(MDCRec, 2, SBDCSec.SB_DC_MDC_SALT_LEN);
          OrigHmac = SBUtils.cloneArray(MDCRec, 2 + SBDCSec.SB_DC_MDC_SALT_LEN, SBDCSec.SB_DC_MDC_MAC_DIGEST_LEN);
          Hmac = generateMessageMDCRecord(Msg, EncKey, OrigSalt, true);
          // Success is reported only when the recomputed MAC matches the stored one byte for byte.
          if (SBUtils.compareMem(Hmac, OrigHmac))
            result = TSBDCMDCVerificationResult.mdcSuccess;

        }

      }
    }


    return result;
  }

  static {
    // Fills the two 8-byte tables before any instance method can use them.
    system.fpc_tcon_byte_array_from_string("\u0108\ue884\u893a\u77b1", 
                                           mdcKeyMagic, 0, 8);
    system.fpc_tcon_byte_array_from_string("\uf047\u0238\u1daa\u845c", 
                                           mdcKeySeed, 0, 8);
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

}
