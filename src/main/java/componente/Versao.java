package componente;

/** A version sistema.revisao.correcao, each part 0 to 99. */
public class Versao {

    private int sistema;
    private int revisao;
    private int correcao;

    public Versao(int sistema, int revisao, int correcao) {
        this.sistema = sistema;
        this.revisao = revisao;
        this.correcao = correcao;
    }

    /** "21.02.02" for 21, 2, 2. */
    public String getVersao() {
        // Only revisao and correcao are padded to two digits: 1, 0, 0 gives "1.00.00".
        return sistema + "." + Util.formatar("00", revisao) + "." + Util.formatar("00", correcao);
    }

    /** 210202 for 21, 2, 2: sorts in version order. */
    public int getIntValue() {
        // Each lower part takes two decimal places, so ordering by this number matches version
        // order only while revisao and correcao stay below 100. For example, 1, 0, 0 gives 10000.
        return sistema * 10000 + revisao * 100 + correcao;
    }

    public int getSistema() {
        return sistema;
    }

    public int getRevisao() {
        return revisao;
    }

    public int getCorrecao() {
        return correcao;
    }

    public void setSistema(int sistema) {
        this.sistema = sistema;
    }

    public void setRevisao(int revisao) {
        this.revisao = revisao;
    }

    public void setCorrecao(int correcao) {
        this.correcao = correcao;
    }
}
