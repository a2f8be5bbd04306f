/*
 * Turns an encoded request stream into a response stream by answering each message of each
 * incoming async state. beginProcess loads the input into a node, accepts only the two known root
 * names and wraps the node in a server request, and endProcess writes one answer state per
 * sub-request, built by internalProcessState. That method sends each operation request to the
 * first registered operation handler that supports it, echoes most other message kinds and adds
 * error messages for the rest. beginProcess must come before endProcess on the same request, and
 * process runs both and then frees the request. The handler lists, security parameters and event
 * slots are owned by the server and shared by every request it builds.
 */
package ObnoRix.DC;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCAsyncStateCollection;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDCDataMessage;
import ObnoRix.Base.TElDCEncoding;
import ObnoRix.Base.TElDCErrorMessage;
import ObnoRix.Base.TElDCMessageMDCMessage;
import ObnoRix.Base.TElDCNode;
import ObnoRix.Base.TElDCOperationRequestMessage;
import ObnoRix.Base.TElDCParametersMessage;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.Base.TSBLicenseType;


public class TElDCStandardServer extends TSBBaseObject
{
    /**
     * Searched in list order for each operation request, so a handler added earlier wins over a
     * later one that supports the same operation.
     */
    protected ArrayList FOperationHandlers;
    /**
     * In this class the list is only filled, emptied and read by index through the methods below.
     */
    protected ArrayList FRequestSignatureHandlers;
    protected TElDCAsyncState FState;
    protected TElDCServerSecurityParameters FSecurityParameters;
    /**
     * The three event slots are read and written through copies, via fpcDeepCopy in the accessors,
     * so outside code never holds these instances.
     */
    protected TSBDCServerSignatureFoundEvent FOnSignatureFound;
    protected TSBDCServerSignatureHandlerNeededEvent FOnSignatureHandlerNeeded;
    protected TSBDCServerParametersReceivedEvent FOnParametersReceived;

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds StateOut from StateIn by walking the incoming messages in order and appending zero or
     * one reply per message, so replies keep the order of the requests they answer. For example,
     * an operation request, a parameters message and a data message give a handler reply followed
     * by a copy of the data message. The state type is always set to "standard" and the subtypes
     * are copied, whatever the messages were.
     */
    protected final void internalProcessState(TElDCAsyncState StateIn, TElDCAsyncState StateOut)
    {
        int index = 0;
        int handlerIndex = 0;
        TElDCBaseMessage OpResp = null;
        TElDCBaseMessage MirrMsg = null;
        TElDCBaseMessage ErrMsg = null;
        boolean MsgProcessed = false;
        MsgProcessed = false;
        // Carries the caller's user data from the incoming state over to the response through
        // SBUtils.cloneArray.
        StateOut.setUserData(SBUtils.cloneArray(StateIn.getUserData()));

        for (index = 0; (index) <= (StateIn.getMessages().getCount() - 1); index++)
        {
               if (StateIn.getMessages().getMessage(index) instanceof TElDCOperationRequestMessage)
               {
                   // Stops at the first handler whose isOperationSupported accepts both the
                   // operation and its ID. The break below keeps the later handlers from being
                   // asked.
                   for (handlerIndex = 0; (handlerIndex) <= (getOperationHandlerCount() - 1); handlerIndex++)
                   {
                       if (getOperationHandler(handlerIndex).isOperationSupported(
                            ((TElDCOperationRequestMessage)StateIn.getMessages().getMessage(index)).getOperation(),
                            ((TElDCOperationRequestMessage)StateIn.getMessages().getMessage(index)).getOperationID()))
                       {
                           OpResp = getOperationHandler(handlerIndex).process((TElDCOperationRequestMessage)StateIn.getMessages().getMessage(index));
                           // A handler may return null. A base message built from the request then
                           // stands in, so every supported request still gets exactly one reply.
                           if (OpResp == null)
                           {
                               /* the operation handler didn't return anything, create default response */
                               OpResp = new TElDCBaseMessage(StateIn.getMessages().getMessage(index));
                           }
                           StateOut.getMessages().add(OpResp, false);                       
                           MsgProcessed = true;
                           break;
                       }
                   }

                   // Reached when no handler matched, including when none are registered. The
                   // request is answered with an error of code 0 instead of being dropped.
                   if (!MsgProcessed)
                   {
                       ErrMsg = new TElDCErrorMessage(StateIn.getMessages().getMessage(index));
                       ((TElDCErrorMessage)ErrMsg).setCode(0);
                       ((TElDCErrorMessage)ErrMsg).setErrorMessage("Unsupported request type");
                       StateOut.getMessages().add(ErrMsg, false);
                   }
               }
               else
               { 
                   // The specific message kinds are tested before TElDCBaseMessage, which they
                   // extend. If the base test came first, it would catch them and echo them as
                   // plain base messages, losing their kind.
                   if (StateIn.getMessages().getMessage(index) instanceof TElDCMessageMDCMessage)
                   {
                       MirrMsg = new TElDCMessageMDCMessage();
                   }
                   else if (StateIn.getMessages().getMessage(index) instanceof TElDCDataMessage)
                   {
                       MirrMsg = new TElDCDataMessage();
                   }
                   else if (StateIn.getMessages().getMessage(index) instanceof TElDCParametersMessage)
                   {
                       /* parameters messages are not echoed back */
                       MirrMsg = null;
                   }
                   else if (StateIn.getMessages().getMessage(index) instanceof TElDCBaseMessage)
                   {
                       MirrMsg = new TElDCBaseMessage();
                   }
                   else
                   {
                       // Only messages that are not TElDCBaseMessage instances at all get here.
                       // They are answered with an error and nothing is echoed.
                       ErrMsg = new TElDCErrorMessage(StateIn.getMessages().getMessage(index));
                       ((TElDCErrorMessage)ErrMsg).setCode(0);
                       ((TElDCErrorMessage)ErrMsg).setErrorMessage("Unexpected message");
                       StateOut.getMessages().add(ErrMsg, false);
                       MirrMsg = null;
                   }
                   if (MirrMsg != null)
                   {
                       // The echo is a new message of the same kind, filled from the incoming one
                       // by assign, and then appended to the response.
                       MirrMsg.assign(StateIn.getMessages().getMessage(index));
                       StateOut.getMessages().add(MirrMsg, false);
                   }                   
               }
            // Reset for each message. Without it, once one request was handled, a later
            // unsupported request would see the flag still set and get no error reply.
            MsgProcessed = false;
        }        
        StateOut.setStateType("standard");
        StateOut.getStateSubtypes().assign(StateIn.getStateSubtypes());
    }
    /**
     * Casts the stored entry, so only TElDCOperationHandler instances should be added, which
     * addOperationHandler's parameter type ensures.
     */
    public final TElDCOperationHandler getOperationHandler(int Index)
    {
        TElDCOperationHandler result = null;
        result = (TElDCOperationHandler)FOperationHandlers.getItem(Index);
        return result;

    }

    public final int getOperationHandlerCount()
    {
        int result = 0;
        result = FOperationHandlers.getCount();
        return result;

    }

    public final TElDCServerRequestSignatureHandler getRequestSignatureHandler(int Index)
    {
        TElDCServerRequestSignatureHandler result = null;
        result = (TElDCServerRequestSignatureHandler)FRequestSignatureHandlers.getItem(Index);
        return result;

    }

    public final int getRequestSignatureHandlerCount()
    {
        int result = 0;
        result = FRequestSignatureHandlers.getCount();
        return result;

    }

    /**
     * Creates every object the server owns. Destroy frees the same set.
     */
    public TElDCStandardServer()
    {
        FOnSignatureFound = new TSBDCServerSignatureFoundEvent();
        FOnSignatureHandlerNeeded = new TSBDCServerSignatureHandlerNeededEvent();
        FOnParametersReceived = new TSBDCServerParametersReceivedEvent();
        FOperationHandlers = new ArrayList();
        FState = new TElDCAsyncState();
        FSecurityParameters = new TElDCServerSecurityParameters();
        FRequestSignatureHandlers = new ArrayList();
    }

    /**
     * Each owned object is passed to SBUtils.freeAndNil through a one-slot array so the reference
     * can be cleared, and the cleared value is then written back into the field.
     */
    @Override
    public void Destroy()
    {
        Object[] operationHandlersHolder = new Object[1];
        operationHandlersHolder[0] = FOperationHandlers;
        SBUtils.freeAndNil(operationHandlersHolder);
        FOperationHandlers = (ArrayList)operationHandlersHolder[0];
        Object[] stateHolder = new Object[1];
        stateHolder[0] = FState;
        SBUtils.freeAndNil(stateHolder);
        FState = (TElDCAsyncState)stateHolder[0];
        Object[] securityParametersHolder = new Object[1];
        securityParametersHolder[0] = FSecurityParameters;
        SBUtils.freeAndNil(securityParametersHolder);
        FSecurityParameters = (TElDCServerSecurityParameters)securityParametersHolder[0];
        Object[] signatureHandlersHolder = new Object[1];
        signatureHandlersHolder[0] = FRequestSignatureHandlers;
        SBUtils.freeAndNil(signatureHandlersHolder);
        FRequestSignatureHandlers = (ArrayList)signatureHandlersHolder[0];
        super.Destroy();
    }

    /**
     * Checks the license, then runs beginProcess, the optional parameters event and endProcess in
     * that order. The request is freed in the finally block, so it never outlives the call, even
     * when parsing or answering fails.
     */
    public final void process(TElStream InStream, TElStream OutStream, TElDCEncoding InEncoding, TElDCEncoding OutEncoding)
    {
        TElDCServerRequest Req = null;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltDC))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        Req = beginProcess(InStream, InEncoding);

        try
        {
            // The event fires only when a handler is assigned and the request carried at least one
            // parameter. An empty parameter set is never reported.
            if (FOnParametersReceived.method.code != null && Req.getParameters().getCount() > 0)
                FOnParametersReceived.invoke(this, Req.getParameters());
            endProcess(Req, OutStream, OutEncoding);
        }
        finally
        {
            Object[] requestHolder = new Object[1];
            requestHolder[0] = Req;
            SBUtils.freeAndNil(requestHolder);
            Req = (TElDCServerRequest)requestHolder[0];
        }
    }

    public final void process(TElStream InStream, TElStream OutStream)
    {
        process(InStream, OutStream, null, null);
    }

    /**
     * Parses InStream with the given encoding and returns a request that the caller must later
     * pass to endProcess and then free. The root node name is compared in lower case, so
     * "ObnoRixAsyncState" and "OBNORIXASYNCSTATE" are both accepted as the single-state form. Any
     * other name raises EElDCServerError before any request exists.
     */
    public final TElDCServerRequest beginProcess(TElStream InStream, TElDCEncoding InEncoding)
    {
        TElDCServerRequest result = null;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltDC))
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        TElDCNode Node = new TElDCNode();
        try
        {
            Node.loadFromStream(InStream, 0, InEncoding);
            if (SBUtils.compareStr(SBStrUtils.lowerCase(Node.getName()), "obnorixasyncstatecollection") != 0 &&
                SBUtils.compareStr(SBStrUtils.lowerCase(Node.getName()), "obnorixasyncstate") != 0)
                throw new EElDCServerError("Unsupported state type");
            result = new TElDCServerRequest(this, Node);
            
            try
            {
                // If the request's own setup throws, the request is freed first so the caller
                // never gets a half-built object, and the error is then rethrown to the outer
                // handler.
                result.beginProcess();
            }
            catch (java.lang.Throwable e)
            {
                Object[] requestHolder = new Object[1];
                requestHolder[0] = result;
                SBUtils.freeAndNil(requestHolder);
                result = (TElDCServerRequest)requestHolder[0];
                throw e;
            }
        }
        catch (java.lang.Throwable e)
        {
            /* on success the node is owned by the request */
            Object[] nodeHolder = new Object[1];
            nodeHolder[0] = Node;
            SBUtils.freeAndNil(nodeHolder);
            Node = (TElDCNode)nodeHolder[0];
            throw e;
        }
        return result;
    }

    public final TElDCServerRequest beginProcess(TElStream InStream)
    {
        TElDCServerRequest result = null;
        result = beginProcess(InStream, null);
        return result;
    }

    /**
     * Builds one answer state per sub-request, serializes them into a fresh node and writes that
     * node to OutStream with OutEncoding. The node and every temporary state or collection are
     * freed on both the normal and the failing path.
     */
    public final void endProcess(TElDCServerRequest Request, TElStream OutStream, TElDCEncoding OutEncoding)
    {
        TElDCAsyncState RespState = null;
        int index = 0;
        TElDCNode RespNode = new TElDCNode();
        try
        {
            // A request count other than one, including zero, produces a collection. Exactly one
            // sub-request is answered with a bare state named ObnoRixAsyncState.
            if (Request.getRequestCount() != 1)
            {
                // The collection is serialized into RespNode before the finally block frees it.
                // The later stream write therefore depends only on the node.
                TElDCAsyncStateCollection RespStateColl = new TElDCAsyncStateCollection(true);
                try
                {
                    for (index = 0; (index) <= (Request.getRequestCount() - 1); index++)
                    {
                        // Each sub-request gets a fresh state. It is freed here only if processing
                        // throws; otherwise it is handed to the collection.
                        RespState = new TElDCAsyncState();
                        try
                        {
                                internalProcessState(Request.getRequests(index).FInStateTrusted, RespState);
                        }
                        catch (java.lang.Throwable e)
                        {
                            Object[] stateHolder = new Object[1];
                            stateHolder[0] = RespState;
                            SBUtils.freeAndNil(stateHolder);
                            RespState = (TElDCAsyncState)stateHolder[0];
                            throw e;
                        }
                        RespStateColl.add(RespState, false);
                    }
                    RespStateColl.saveToNode(RespNode);
                }
                finally
                {
                    Object[] collectionHolder = new Object[1];
                    collectionHolder[0] = RespStateColl;
                    SBUtils.freeAndNil(collectionHolder);
                    RespStateColl = (TElDCAsyncStateCollection)collectionHolder[0];
                }
                // Runs after the collection is freed. This is safe because its content was already
                // copied into RespNode by saveToNode.
                RespNode.saveToStream(OutStream, OutEncoding);
            }
            else
            {
                RespState = new TElDCAsyncState();
                try
                {
                        internalProcessState(Request.getRequests(0).FInStateTrusted, RespState);
                    // The node is renamed to ObnoRixAsyncState after saveToNode, so a single
                    // answer carries the same root name that beginProcess accepts for single-state
                    // input.
                    RespState.saveToNode(RespNode);
                    RespNode.setName("ObnoRixAsyncState");
                    RespNode.saveToStream(OutStream, OutEncoding);
                }
                finally
                {
                    Object[] stateHolder = new Object[1];
                    stateHolder[0] = RespState;
                    SBUtils.freeAndNil(stateHolder);
                    RespState = (TElDCAsyncState)stateHolder[0];
                }
            }
        }
        finally
        {
            // Frees the response node in every case, including when writing to OutStream throws.
            Object[] nodeHolder = new Object[1];
            nodeHolder[0] = RespNode;
            SBUtils.freeAndNil(nodeHolder);
            RespNode = (TElDCNode)nodeHolder[0];
        }
    }

    public final void endProcess(TElDCServerRequest Request, TElStream OutStream)
    {
        endProcess(Request, OutStream, null);
    }

    /**
     * Returns the index assigned by the list. New handlers go to the end, so they are tried after
     * all earlier ones.
     */
    public final int addOperationHandler(TElDCOperationHandler Handler)
    {
        int result = 0;
        result = FOperationHandlers.add(Handler);
        return result;

    }

    public final void removeOperationHandler(int Index)
    {
        FOperationHandlers.removeAt(Index);
    }

    public final void clearOperationHandlers()
    {
        FOperationHandlers.clear();
    }

    public final int addRequestSignatureHandler(TElDCServerRequestSignatureHandler Handler)
    {
        int result = 0;
        result = FRequestSignatureHandlers.add(Handler);
        return result;

    }

    public final void removeRequestSignatureHandler(int Index)
    {
        FRequestSignatureHandlers.removeAt(Index);
    }

    public final void clearRequestSignatureHandlers()
    {
        FRequestSignatureHandlers.clear();
    }

    /**
     * Returns the server's own instance, not a copy. Changes made through it apply to the server
     * directly.
     */
    public TElDCServerSecurityParameters getSecurityParameters()
    {
        TElDCServerSecurityParameters result = null;
        result = FSecurityParameters;
        return result;

    }

    /**
     * Returns a new event object filled from the held one. Changing it has no effect until it is
     * passed to setOnSignatureFound.
     */
    public TSBDCServerSignatureFoundEvent getOnSignatureFound()
    {
        TSBDCServerSignatureFoundEvent result = new TSBDCServerSignatureFoundEvent();
        FOnSignatureFound.fpcDeepCopy(result);
        return result;

    }

    /**
     * Copies value into the existing slot rather than replacing the field, so the server keeps its
     * own instance.
     */
    public void setOnSignatureFound(TSBDCServerSignatureFoundEvent value)
    {
        value.fpcDeepCopy(FOnSignatureFound);    
    }

    public TSBDCServerSignatureHandlerNeededEvent getOnSignatureHandlerNeeded()
    {
        TSBDCServerSignatureHandlerNeededEvent result = new TSBDCServerSignatureHandlerNeededEvent();
        FOnSignatureHandlerNeeded.fpcDeepCopy(result);
        return result;

    }

    public void setOnSignatureHandlerNeeded(TSBDCServerSignatureHandlerNeededEvent value)
    {
        value.fpcDeepCopy(FOnSignatureHandlerNeeded);    
    }

    public TSBDCServerParametersReceivedEvent getOnParametersReceived()
    {
        TSBDCServerParametersReceivedEvent result = new TSBDCServerParametersReceivedEvent();
        FOnParametersReceived.fpcDeepCopy(result);
        return result;

    }

    public void setOnParametersReceived(TSBDCServerParametersReceivedEvent value)
    {
        value.fpcDeepCopy(FOnParametersReceived);
    }

    
    /**
     * Runs from the static initializer and has no body.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
};
