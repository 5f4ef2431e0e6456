package linx.lib.util.net;

/**
 * Uma operacao de uma {@link MultiPostTask}: o pedido a enviar e, depois do envio, o texto da
 * resposta ou a excecao que o impediu.
 */
public class OperationContent {

    private Service.Operation operation;
    private String requestContent;
    private String responseContent;
    private Exception exception;

    public Service.Operation getOperation() {
        return operation;
    }

    public void setOperation(Service.Operation operation) {
        this.operation = operation;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
