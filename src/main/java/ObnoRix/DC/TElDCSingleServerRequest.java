/*
 * Processes one incoming distributed-signing request on the server. Its request state comes either
 * from a node or from an existing async state, which is then preprocessed. Preprocessing asks the
 * owner server which signature messages to accept, validates those against registered or
 * callback-supplied handlers, and builds a second, trusted state. The trusted state holds only the
 * signed messages, or every message when no signature was accepted and the owner allows unsigned
 * requests. Parameters, signing-certificate info and requested-certificate options are read from
 * that trusted state, so callers should read the getters only after a beginProcess call.
 */
package ObnoRix.DC;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDC;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCParametersMessage;
import ObnoRix.Base.TElDCSigMessageSortComparer;
import ObnoRix.Base.TElDCSignatureMessage;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBBoolean;
import ObnoRix.Base.TSBDCRequestedCertificatesOption;

import java.util.Collections;

public class TElDCSingleServerRequest extends TSBBaseObject 
{
	protected TElDCAsyncState FInState;
	/**
	 * Receives the messages covered by a validated signature, or all messages of FInState for an
	 * accepted unsigned request; created in the constructor and always freed in Destroy.
	 */
	protected TElDCAsyncState FInStateTrusted;
	/**
	 * Tells Destroy whether FInState was created here and must be freed; it stays false when the
	 * caller's state is used directly.
	 */
	protected boolean FOwnsState;
	protected TElDCStandardServer FOwner;
	protected TElRelativeDistinguishedName FParameters;
	protected TSBDCRequestedCertificatesOption FRequestedCertificates;
	protected TElRelativeDistinguishedName FSigningCertInfo;

	/**
	 * Runs the empty typed-constant helper once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * BeginProcess starts request processing.
	 * 
	 * @param Root The node containing the request.
	 */
	protected final void beginProcess(TElDCNode Root)
	{
		FInState = new TElDCAsyncState();
		try
		{
			FInState.loadFromNode(Root);
			FOwnsState = true;
		}
		catch (java.lang.Throwable e)
		{
			// On a load failure the partly loaded state is released through freeAndNil, and the
			// field takes back the holder's slot before the error is rethrown.
			Object[] stateHolder = new Object[1];
			stateHolder[0] = FInState;
			SBUtils.freeAndNil(stateHolder);
			FInState = (TElDCAsyncState)stateHolder[0];
			throw e;
		}
		preprocessState();
	}
	
	protected final void beginProcess(TElDCAsyncState State, boolean CloneState)
	{
		// Without cloning, the caller keeps ownership of State and must keep it alive while this
		// request uses it.
		if (!CloneState)
		{
			FInState = State;
			FOwnsState = false;
		}
		else
		{
			FInState = new TElDCAsyncState();
			try
			{
				FInState = State.clone();
				FOwnsState = true;
			}
			catch (java.lang.Throwable e)
			{
				Object[] stateHolder = new Object[1];
				stateHolder[0] = FInState;
				SBUtils.freeAndNil(stateHolder);
				FInState = (TElDCAsyncState)stateHolder[0];
				throw e;
			}
		}
		preprocessState();
	}

	/**
	 * PreprocessState verifies signatures and extracts all trusted information from AsyncState.
	 */
	protected final void preprocessState() 
	{
		// AcceptSig is passed to the owner's callback, which may clear it to reject a signature.
		TSBBoolean AcceptSig = new TSBBoolean();
		int i = 0;
		ArrayList Sigs = new ArrayList();
		try
		{
			for (i = 0; (i <= FInState.getMessages().getCount() - 1); i++)
				if (FInState.getMessages().getMessage(i) instanceof TElDCSignatureMessage)
				{
					// Reset to true before each signature, so a signature is accepted when no
					// OnSignatureFound handler is assigned or the handler leaves the flag
					// unchanged.
					TSBBoolean.assign(true).fpcDeepCopy(AcceptSig);
					if (FOwner.FOnSignatureFound.method.code != null)
						FOwner.FOnSignatureFound.invoke(this, ((TElDCSignatureMessage)FInState.getMessages().getMessage(i)).getSignatureType(), ((TElDCSignatureMessage)FInState.getMessages().getMessage(i)).getSignatureParams(), AcceptSig);
					if (TSBBoolean.assign(AcceptSig))
						Sigs.add(FInState.getMessages().getMessage(i));
				}
			// The trusted state starts from FInState through assign; the messages added below are
			// what separate it from the raw input.
			FInStateTrusted.assign(FInState, false);
			if (Sigs.getCount() > 0)
			{
				// a failing signature is only fatal if it is the last one
				for (i = 0; (i <= Sigs.getCount() - 1); i++)
					try
					{
						validateSignature((TElDCSignatureMessage)Sigs.getItem(i), FInStateTrusted);
					}
					catch (java.lang.Throwable e)
					{
						// Errors from earlier signatures are swallowed. With three signatures
						// where the first two fail and the third passes, no error is raised. If
						// only the third fails, the error propagates even though the first passed.
						if (Sigs.getCount() - 1 == i)
							throw e;
					}
			}
			else
			{
				// Reached when no signature message was accepted; unless the owner demands a
				// signature, every message is trusted as is.
				if (FOwner.getSecurityParameters().getRequireSignature())
					throw new EElDCServerError("Unsigned request received");
				for (i = 0; (i <= FInState.getMessages().getCount() - 1); i++)
					FInStateTrusted.getMessages().add(FInState.getMessages().getMessage(i), true);
			}
			// Parameter messages are copied into FParameters in list order. For operation request
			// messages, the last one processed sets the signing-cert info and the requested
			// certificates.
			for (i = 0; (i <= FInStateTrusted.getMessages().getCount() - 1); i++)
				if (FInStateTrusted.getMessages().getMessage(i) instanceof TElDCParametersMessage)
					((TElDCParametersMessage)FInStateTrusted.getMessages().getMessage(i)).getPars().copyTo(FParameters);
				else
					if (FInStateTrusted.getMessages().getMessage(i) instanceof TElDCOperationRequestMessage)
					{
						extractKnownRequestParameters((TElDCOperationRequestMessage)FInStateTrusted.getMessages().getMessage(i));
					}
		}
		finally
		{
			Object[] sigsHolder = new Object[1];
			sigsHolder[0] = Sigs;
			SBUtils.freeAndNil(sigsHolder);
			Sigs = (ArrayList)sigsHolder[0];
		}
	}
	
	protected final void validateSignature(TElDCSignatureMessage SigMsg, TElDCAsyncState TrustedState) 
	{
		byte[] Buf = new byte[0];
		byte[] HashResult = new byte[0];
		int i = 0;
		int j = 0;
		TElHashFunction HashFunc = null;
		int HashAlg = 0;
		TElMemoryStream MS = null;
		TElDCServerRequestSignatureHandler Handler = null;
		boolean Found = false;
		TElDCSigMessageSortComparer Comparer = null;
		ArrayList SrcMsgs = new ArrayList();
		try
		{
			// looking for the appropriate signature handler
			Handler = null;
			// The first registered handler whose name equals the signature type is used. Only if
			// none matches is the owner's OnSignatureHandlerNeeded callback asked to supply one
			// through the one-element holder.
			for (i = 0; (i <= FOwner.getRequestSignatureHandlerCount() - 1); i++)
				if (SBStrUtils.stringEquals(FOwner.getRequestSignatureHandler(i).getName(), SigMsg.getSignatureType()))
				{
					Handler = FOwner.getRequestSignatureHandler(i);
					break;
				}
			if (Handler == null)
				if (FOwner.FOnSignatureHandlerNeeded.method.code != null)
				{
					TElDCServerRequestSignatureHandler[] handlerHolder = new TElDCServerRequestSignatureHandler[1];
					handlerHolder[0] = Handler;
					FOwner.FOnSignatureHandlerNeeded.invoke(FOwner, SigMsg.getSignatureType(), SigMsg.getSignatureParams(), handlerHolder);
					Handler = handlerHolder[0];
				}
			if (Handler == null)
			{
				throw new EElDCServerError(SBStrUtils.format("Unsupported signature format ({0})", new Object[] {SigMsg.getSignatureType()}));
			}

			// making sure this signature is trusted
			for (i = 0; (i <= SigMsg.getTargets().getCount() - 1); i++)
			{
				Found = false;
				// Every message in FInState whose ID equals the target is collected, so duplicate
				// IDs or a repeated target add the same data more than once. A target with no
				// match rejects the whole signature.
				for (j = 0; (j <= FInState.getMessages().getCount() - 1); j++)
					if (SBStrUtils.stringEquals(FInState.getMessages().getMessage(j).getID(), SigMsg.getTargets().getString(i)))
					{
						SrcMsgs.add(FInState.getMessages().getMessage(j));
						Found = true;
					}
				if (!Found)
					throw new EElDCServerError("Bad signature target");
			}

			// loading algorithms
			HashAlg = SBConstants.SB_ALG_UNKNOWN;
			// Only the first hash-algorithm parameter is considered. If its OID cannot be parsed,
			// the loop ends with the algorithm still unknown, and the check below then raises the
			// error.
			for (i = 0; (i <= SigMsg.getSignatureParams().getCount() - 1); i++)
				if (SBStrUtils.stringEquals(SigMsg.getSignatureParams().name(i), SBDC.SB_DC_SIGPARAM_HASHALG))
					try
					{
						HashAlg = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(SigMsg.getSignatureParams().value(i)), false);
						break;
					}
					catch (java.lang.Throwable ae)
					{
						break;
					}
			if (HashAlg == SBConstants.SB_ALG_UNKNOWN)
				throw new EElDCServerError("Unsupported hash algorithm");

			// sorting nodes
			Comparer = new TElDCSigMessageSortComparer();
			try
			{
				// Sorting makes the hash independent of the order of targets in the signature
				// message.
				Collections.sort(SrcMsgs, Comparer);
			}
			finally
			{
				Object[] comparerHolder = new Object[1];
				comparerHolder[0] = Comparer;
				SBUtils.freeAndNil(comparerHolder);
				Comparer = (TElDCSigMessageSortComparer)comparerHolder[0];
			}

			// calculating hash
			HashFunc = new TElHashFunction(HashAlg, (TElCustomCryptoProvider)null);
			try
			{
				MS = new TElMemoryStream();
				try
				{
					for (i = 0; (i <= SrcMsgs.getCount() - 1); i++)
					{
						// The stream is cleared for each message, so it only ever holds the
						// current message's canonical encoding.
						MS.setLength(0);
						((TElDCBaseMessage)SrcMsgs.getItem(i)).saveToStream(MS, SBDCCanonEnc.dcCanonEncoding(), "");
						// For sorted messages with IDs a and b, the digest covers UTF-8(a),
						// canon(a), UTF-8(b), canon(b) in that order.
						Buf = SBStrUtils.strToUTF8(((TElDCBaseMessage)SrcMsgs.getItem(i)).getID());
						HashFunc.update(Buf);
						Buf = new byte[(int)MS.getLength()];
						MS.setPosition(0);
						MS.read(Buf, 0, Buf.length);
						HashFunc.update(Buf);
					}
				}
				finally
				{
					Object[] msHolder = new Object[1];
					msHolder[0] = MS;
					SBUtils.freeAndNil(msHolder);
					MS = (TElMemoryStream)msHolder[0];
				}
				HashResult = HashFunc.finish();
			}
			finally
			{
				Object[] hashFuncHolder = new Object[1];
				hashFuncHolder[0] = HashFunc;
				SBUtils.freeAndNil(hashFuncHolder);
				HashFunc = (TElHashFunction)hashFuncHolder[0];
			}

			// validating signature
			Handler.validateSignature(SigMsg.getSignature(), HashResult, HashAlg, SigMsg.getSignatureParams());
			for (i = 0; (i <= SrcMsgs.getCount() - 1); i++)
				TrustedState.getMessages().add((TElDCBaseMessage)SrcMsgs.getItem(i), true);
		}
		finally
		{
			Object[] srcMsgsHolder = new Object[1];
			srcMsgsHolder[0] = SrcMsgs;
			SBUtils.freeAndNil(srcMsgsHolder);
			SrcMsgs = (ArrayList)srcMsgsHolder[0];
		}
	}
	
	protected final void extractKnownRequestParameters(TElDCOperationRequestMessage Msg) 
	{
		// Copies the certificate info into this object's own name object, while the
		// requested-certificates option is taken as a value.
		FSigningCertInfo.assign(Msg.getSigningCertInfo());
		FRequestedCertificates = Msg.getRequestedCertificates();
	}
	
	public TElDCSingleServerRequest(TElDCStandardServer Owner) 
	{
		super();
		// FRequestedCertificates defaults to rcoSigningOnly until an operation request message in
		// the trusted state overrides it.
		FParameters = new TElRelativeDistinguishedName();
		FInState = null;
		FOwnsState = false;
		FOwner = Owner;
		FInStateTrusted = new TElDCAsyncState();
		FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
		FSigningCertInfo = new TElRelativeDistinguishedName();
	}
	
	@Override
	public void Destroy() 
	{
		// FInState is freed only when owned, while the trusted state, parameters and signing-cert
		// info are always freed here.
		if ((FInState != null) && FOwnsState)
		{
			Object[] inStateHolder = new Object[1];
			inStateHolder[0] = FInState;
			SBUtils.freeAndNil(inStateHolder);
			FInState = (TElDCAsyncState)inStateHolder[0];
		}
		Object[] parametersHolder = new Object[1];
		parametersHolder[0] = FParameters;
		SBUtils.freeAndNil(parametersHolder);
		FParameters = (TElRelativeDistinguishedName)parametersHolder[0];
		Object[] inStateTrustedHolder = new Object[1];
		inStateTrustedHolder[0] = FInStateTrusted;
		SBUtils.freeAndNil(inStateTrustedHolder);
		FInStateTrusted = (TElDCAsyncState)inStateTrustedHolder[0];
		Object[] signingCertInfoHolder = new Object[1];
		signingCertInfoHolder[0] = FSigningCertInfo;
		SBUtils.freeAndNil(signingCertInfoHolder);
		FSigningCertInfo = (TElRelativeDistinguishedName)signingCertInfoHolder[0];
		super.Destroy();
	}
	
	/**
	 * Returns the internal object itself, so changes made by the caller affect this request and
	 * its lifetime ends with Destroy.
	 */
	public TElRelativeDistinguishedName getParameters()  {
		TElRelativeDistinguishedName result = null;
		result = FParameters;
		return result;
	}
	
	public TSBDCRequestedCertificatesOption getRequestedCertificates()  {
		TSBDCRequestedCertificatesOption result = TSBDCRequestedCertificatesOption.rcoNone;
		result = FRequestedCertificates;
		return result;
	}
	
	public TElRelativeDistinguishedName getSigningCertInfo()  {
		TElRelativeDistinguishedName result = null;
		result = FSigningCertInfo;
		return result;
	}

	/**
	 * Leaves every field at its Java default, so the owner, the trusted state and the parameter
	 * objects are all null.
	 */
	public TElDCSingleServerRequest()
	{
		super();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
