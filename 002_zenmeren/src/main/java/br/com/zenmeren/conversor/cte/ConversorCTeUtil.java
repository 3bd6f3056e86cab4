package br.com.zenmeren.conversor.cte;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.cte4_00.TCTe;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Classe responsavel por resolver o e-mail do tomador do servico do CTe e
 * adiciona-lo a lista de e-mails para envio automatico.
 *
 */
public class ConversorCTeUtil {

    /**
     * Holds the single cached instance handed out by getInstance.
     */
    private static ConversorCTeUtil instance;

    /**
     * Construtor base desabilitado
     * */
    private ConversorCTeUtil() {}

    /**
     * The instance is created through FactoryUtil on the first call and the same object is
     * returned afterwards.
     */
    public static ConversorCTeUtil getInstance() {
        if(instance == null) {
            instance = (ConversorCTeUtil) FactoryUtil.getFactory().create(ConversorCTeUtil.class);
        }
        return instance;
    }

    /**
     * Adiciona a linkedinformation do CTe o atributo e-mail para envio automatico, contendo
     * o e-mail de quem foi indicado como tomador do servico. O e-mail sera adicionado somente se
     * o atributo estiver preenchido.
     * */
    public void mergeEmailsEnvioAutomatico(TCTe.InfCte infCte) {
        // Starting from null makes an unrecognised toma return null, which the blank check below
        // treats as nothing to add.
        String emailTomador = null;
        TCTe.InfCte.Ide infCteIde = infCte.getIde();

        emailTomador = getEmailTomador(infCte, emailTomador, infCteIde);

        // Returns before touching ide, so no emailCopia element is created when the tomador has no
        // address.
        if(StringUtils.isBlank(emailTomador))
            return;

        concatenaEmailAdicionalNaListaAtual(infCteIde, emailTomador);
    }
    
    /**
     * Adiciona a linkedinformation do CTe o atributo e-mail para envio automatico, contendo
     * o e-mail de quem foi indicado como tomador do servico. O e-mail sera adicionado somente se
     * o atributo estiver preenchido.
     * */
    public void mergeEmailsEnvioAutomatico(br.com.zenmeren.cte3_00.TCTe.InfCte infCte) {
        // Same flow as the cte4_00 overload, applied to the cte3_00 types.
        String emailTomador = null;
        br.com.zenmeren.cte3_00.TCTe.InfCte.Ide infCteIde = infCte.getIde();

        emailTomador = getEmailTomador(infCte, emailTomador, infCteIde);

        if(StringUtils.isBlank(emailTomador))
            return;

        concatenaEmailAdicionalNaListaAtual(infCteIde, emailTomador);
    }

    /**
     * Retorna o e-mail do Tomador do Servico, de acordo para qual papel foi definido no
     * atributo 'toma' (0 remetente, 1 expedidor, 2 recebedor, 3 destinatario, 4 outros).
     * @param infCte : elemento da raiz do XML, aponta para as entidades existentes dentro do seu escopo
     * @param emailTomador : valor retornado quando o tipo de tomador nao e reconhecido,
     * na inicializacao pode estar como nulo.
     * @param infCteIde : elemento do XML dentro do escopo da tag <em>ide</em>.
     * */
    private String getEmailTomador(TCTe.InfCte infCte, String emailTomador, TCTe.InfCte.Ide infCteIde) {
        Integer tipoTomador;
        // toma3 takes precedence and toma4 is read only when toma3 is absent, so one of the two
        // must be present in ide.
        if (infCteIde.getToma3() != null)
        {
            // The toma value is converted to text and parsed as a decimal integer. Text that is
            // not one throws NumberFormatException.
            tipoTomador = Integer.parseInt(infCteIde.getToma3().getToma().toString());
        }
        else
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma4().getToma().toString());
        }
        // Only 0 to 4 are handled. Any other value falls through and returns emailTomador
        // unchanged, which every caller here passes as null, so the caller skips it as blank.
        switch(tipoTomador) {
            case 0:
                
                // The party named by toma is dereferenced without a null check, so that element
                // must exist in infCte.
                TCTe.InfCte.Rem infCteRem = infCte.getRem();
                // A blank address becomes "", so the caller's isBlank check treats it the same as
                // a missing one.
                emailTomador = StringUtils.isNotBlank(infCteRem.getEmail())? infCteRem.getEmail(): "";
                break;
            case 1:
                
                TCTe.InfCte.Exped infCteExped = infCte.getExped();
                emailTomador = StringUtils.isNotBlank(infCteExped.getEmail())? infCteExped.getEmail(): "";
                break;
            case 2:
                
                TCTe.InfCte.Receb infCteReceb = infCte.getReceb();
                emailTomador= StringUtils.isNotBlank(infCteReceb.getEmail())? infCteReceb.getEmail(): "";
                break;
            case 3:
                
                TCTe.InfCte.Dest infCteDest = infCte.getDest();
                emailTomador = StringUtils.isNotBlank(infCteDest.getEmail())? infCteDest.getEmail(): "";
                break;
            case 4:
                
                // For toma 4 the address is read from the toma4 element itself, not from one of
                // the party elements.
                TCTe.InfCte.Ide.Toma4 infCteToma4 = infCteIde.getToma4();
                
                emailTomador = StringUtils.isNotBlank(infCteToma4.getEmail())? infCteToma4.getEmail(): "";
                break;
        }
        return emailTomador;
    }
    
    /**
     * Retorna o e-mail do Tomador do Servico, de acordo para qual papel foi definido no
     * atributo 'toma' (0 remetente, 1 expedidor, 2 recebedor, 3 destinatario, 4 outros).
     * @param infCte : elemento da raiz do XML, aponta para as entidades existentes dentro do seu escopo
     * @param emailTomador : valor retornado quando o tipo de tomador nao e reconhecido,
     * na inicializacao pode estar como nulo.
     * @param infCteIde : elemento do XML dentro do escopo da tag <em>ide</em>.
     * */
    private String getEmailTomador(br.com.zenmeren.cte3_00.TCTe.InfCte infCte, String emailTomador, br.com.zenmeren.cte3_00.TCTe.InfCte.Ide infCteIde) {
        Integer tipoTomador;
        // Same precedence as the cte4_00 version: toma3 first, then toma4.
        if (infCteIde.getToma3() != null)
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma3().getToma().toString());
        }
        else
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma4().getToma().toString());
        }
        switch(tipoTomador) {
            case 0:
                
                br.com.zenmeren.cte3_00.TCTe.InfCte.Rem infCteRem = infCte.getRem();
                emailTomador = StringUtils.isNotBlank(infCteRem.getEmail())? infCteRem.getEmail(): "";
                break;
            case 1:
                
                br.com.zenmeren.cte3_00.TCTe.InfCte.Exped infCteExped = infCte.getExped();
                emailTomador = StringUtils.isNotBlank(infCteExped.getEmail())? infCteExped.getEmail(): "";
                break;
            case 2:
                
                br.com.zenmeren.cte3_00.TCTe.InfCte.Receb infCteReceb = infCte.getReceb();
                emailTomador= StringUtils.isNotBlank(infCteReceb.getEmail())? infCteReceb.getEmail(): "";
                break;
            case 3:
                
                br.com.zenmeren.cte3_00.TCTe.InfCte.Dest infCteDest = infCte.getDest();
                emailTomador = StringUtils.isNotBlank(infCteDest.getEmail())? infCteDest.getEmail(): "";
                break;
            case 4:
                
                br.com.zenmeren.cte3_00.TCTe.InfCte.Ide.Toma4 infCteToma4 = infCteIde.getToma4();
                
                emailTomador = StringUtils.isNotBlank(infCteToma4.getEmail())? infCteToma4.getEmail(): "";
                break;
        }
        return emailTomador;
    }

    /***
     * Recebe o e-mail do tomador como parametro e adiciona (<code>novoEmail</code>) ao atributo <code>emailCopia</code>
     * para enviar automaticamente a copia do CTe para este e-mail na tag <code>ide</code>. Caso o atributo <code>emailCopia</code>
     * nao exista, cria um novo atributo <code>emailCopia</code> na entidade <code>ide</code> atraves do atributo <code>listaEmails</code>
     * contendo o e-mail do tomador. Caso ja exista um atributo <code>emailCopia</code>, pega a lista atual, concatena o e-mail do
     * tomador ao inicio da lista existente e em seguida substitui a lista existente por <code>novoEmail</code> :: listaAtual.
     * */
    public void concatenaEmailAdicionalNaListaAtual(TCTe.InfCte.Ide infCteIde, String novoEmail) {
        // New addresses are prepended with ", " as separator. Example: existing "b@y" plus "a@x"
        // gives "a@x, b@y". The same address can be added more than once.
        if (infCteIde.getEmailCopia() != null) {
            String listaAntiga = infCteIde.getEmailCopia().getListaEmails();

            if (listaAntiga != null) {
                infCteIde.getEmailCopia().setListaEmails(
                        new StringBuilder(String.valueOf(novoEmail)).append(", ").append(listaAntiga).toString());
            } else {
                // An emailCopia with no list gets novoEmail alone, with no separator.
                infCteIde.getEmailCopia().setListaEmails(novoEmail);
            }
        } else {
            // enviarDacte is added only when emailCopia is created here. An existing emailCopia
            // keeps whatever enviarDacte content it already had.
            TCTe.InfCte.Ide.EmailCopia emailCopia = infCteIde.addNewEmailCopia();
            emailCopia.setListaEmails(novoEmail);
            emailCopia.addNewEnviarDacte();
        }
    }
    
    /***
     * Recebe o e-mail do tomador como parametro e adiciona (<code>novoEmail</code>) ao atributo <code>emailCopia</code>
     * para enviar automaticamente a copia do CTe para este e-mail na tag <code>ide</code>. Caso o atributo <code>emailCopia</code>
     * nao exista, cria um novo atributo <code>emailCopia</code> na entidade <code>ide</code> atraves do atributo <code>listaEmails</code>
     * contendo o e-mail do tomador. Caso ja exista um atributo <code>emailCopia</code>, pega a lista atual, concatena o e-mail do
     * tomador ao inicio da lista existente e em seguida substitui a lista existente por <code>novoEmail</code> :: listaAtual.
     * */
    public void concatenaEmailAdicionalNaListaAtual(br.com.zenmeren.cte3_00.TCTe.InfCte.Ide infCteIde, String novoEmail) {
        // Same prepend rule as the cte4_00 overload, for the cte3_00 Ide type.
        if (infCteIde.getEmailCopia() != null) {
            String listaAntiga = infCteIde.getEmailCopia().getListaEmails();

            if (listaAntiga != null) {
                infCteIde.getEmailCopia().setListaEmails(
                        new StringBuilder(String.valueOf(novoEmail)).append(", ").append(listaAntiga).toString());
            } else {
                infCteIde.getEmailCopia().setListaEmails(novoEmail);
            }
        } else {
            br.com.zenmeren.cte3_00.TCTe.InfCte.Ide.EmailCopia emailCopia = infCteIde.addNewEmailCopia();
            emailCopia.setListaEmails(novoEmail);
            emailCopia.addNewEnviarDacte();
        }
    }

    /**
     * Adiciona a linkedinformation do CTe o atributo e-mail para envio automatico, contendo
     * o e-mail de quem foi indicado como tomador do servico. O e-mail sera adicionado somente se
     * o atributo estiver preenchido.
     * */
    public void mergeEmailsEnvioAutomatico(br.com.zenmeren.cte2_00.TCTe.InfCte infCte) {
        // Same flow as the other overloads, for the cte2_00 types.
        String emailTomador = null;
        br.com.zenmeren.cte2_00.TCTe.InfCte.Ide infCteIde = infCte.getIde();

        emailTomador = getEmailTomador(infCte, emailTomador, infCteIde);

        if(StringUtils.isBlank(emailTomador))
            return;

        concatenaEmailAdicionalNaListaAtual(infCteIde, emailTomador);
    }

    /**
     * Adiciona a linkedinformation do CTe o atributo e-mail para envio automatico, contendo
     * o e-mail de quem foi indicado como tomador do servico. O e-mail sera adicionado somente se
     * o atributo estiver preenchido.
     * */
    public void mergeEmailsEnvioAutomatico(br.com.zenmeren.cte.TCTe.InfCte infCte) {
        // Same flow as the other overloads, for the br.com.zenmeren.cte types.
        String emailTomador = null;
        br.com.zenmeren.cte.TCTe.InfCte.Ide infCteIde = infCte.getIde();

        emailTomador = getEmailTomador(infCte, emailTomador, infCteIde);

        if(StringUtils.isBlank(emailTomador))
            return;

        concatenaEmailAdicionalNaListaAtual(infCteIde, emailTomador);
    }
    
    /**
     * Adiciona a linkedinformation do CTe o atributo e-mail para envio automatico, contendo
     * o e-mail de todos que estão relacionados (Remetente, Destinatário, etc) e do tomador.
     * */
    public void mergeTodosEmailsEnvolvidosEnvioAutomatico(br.com.zenmeren.cte.TCTe.InfCte infCte) {
        // Each address below is put at the front of the list in turn. The final order is tomador,
        // receb, exped, rem, dest, then the earlier entries. Example: with a prior list "a@x", rem
        // "r@y", dest "d@z" and toma 0, the result is "r@y, r@y, d@z, a@x".
        br.com.zenmeren.cte.TCTe.InfCte.Ide infCteIde = infCte.getIde();

        String emailTomador = null;
        
        // These checks skip null or blank addresses, as is done for the tomador address further
        // down.
        if(infCte.getDest() != null && StringUtils.isNotBlank(infCte.getDest().getEmail())) {
        	concatenaEmailAdicionalNaListaAtual(infCteIde, infCte.getDest().getEmail());
        }
        
        if(infCte.getRem() != null && StringUtils.isNotBlank(infCte.getRem().getEmail())) {
        	concatenaEmailAdicionalNaListaAtual(infCteIde, infCte.getRem().getEmail());
        }
        
        if(infCte.getExped() != null && StringUtils.isNotBlank(infCte.getExped().getEmail())) {
        	concatenaEmailAdicionalNaListaAtual(infCteIde, infCte.getExped().getEmail());
        }
        
        if(infCte.getReceb() != null && StringUtils.isNotBlank(infCte.getReceb().getEmail())) {
        	concatenaEmailAdicionalNaListaAtual(infCteIde, infCte.getReceb().getEmail());
        }

        // When toma is 0 to 3, the tomador is one of the parties already added above, so its
        // address is prepended a second time. Nothing here removes duplicates.
        emailTomador = getEmailTomador(infCte, emailTomador, infCteIde);

        if(StringUtils.isBlank(emailTomador))
            return;

        concatenaEmailAdicionalNaListaAtual(infCteIde, emailTomador);
    }

    /**
     * Retorna o e-mail do Tomador do Servico, de acordo para qual papel foi definido no
     * atributo 'toma' (0 remetente, 1 expedidor, 2 recebedor, 3 destinatario, 4 outros).
     * @param infCte : elemento da raiz do XML, aponta para as entidades existentes dentro do seu escopo
     * @param emailTomador : valor retornado quando o tipo de tomador nao e reconhecido,
     * na inicializacao pode estar como nulo.
     * @param infCteIde : elemento do XML dentro do escopo da tag <em>ide</em>.
     * */
    private String getEmailTomador(br.com.zenmeren.cte2_00.TCTe.InfCte infCte, String emailTomador, br.com.zenmeren.cte2_00.TCTe.InfCte.Ide infCteIde) {
        Integer tipoTomador;
        // These schema types name the element toma03 rather than toma3. It is read first and toma4
        // only when it is absent.
        if (infCteIde.getToma03() != null)
        {
            // Parsing fails with NumberFormatException when the toma text is not a decimal
            // integer.
            tipoTomador = Integer.parseInt(infCteIde.getToma03().getToma().toString());
        }
        else
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma4().getToma().toString());
        }
        // Values outside 0 to 4 leave emailTomador as the caller passed it.
        switch(tipoTomador) {
            case 0:
                
                br.com.zenmeren.cte2_00.TCTe.InfCte.Rem infCteRem = infCte.getRem();
                emailTomador = StringUtils.isNotBlank(infCteRem.getEmail())? infCteRem.getEmail(): "";
                break;
            case 1:
                
                br.com.zenmeren.cte2_00.TCTe.InfCte.Exped infCteExped = infCte.getExped();
                emailTomador = StringUtils.isNotBlank(infCteExped.getEmail())? infCteExped.getEmail(): "";
                break;
            case 2:
                
                br.com.zenmeren.cte2_00.TCTe.InfCte.Receb infCteReceb = infCte.getReceb();
                emailTomador= StringUtils.isNotBlank(infCteReceb.getEmail())? infCteReceb.getEmail(): "";
                break;
            case 3:
                
                br.com.zenmeren.cte2_00.TCTe.InfCte.Dest infCteDest = infCte.getDest();
                emailTomador = StringUtils.isNotBlank(infCteDest.getEmail())? infCteDest.getEmail(): "";
                break;
            case 4:
                
                br.com.zenmeren.cte2_00.TCTe.InfCte.Ide.Toma4 infCteToma4 = infCteIde.getToma4();
                
                emailTomador = StringUtils.isNotBlank(infCteToma4.getEmail())? infCteToma4.getEmail(): "";
                break;
        }
        return emailTomador;
    }
    
    /**
     * Retorna o e-mail do Tomador do Servico, de acordo para qual papel foi definido no
     * atributo 'toma' (0 remetente, 1 expedidor, 2 recebedor, 3 destinatario, 4 outros).
     * @param infCte : elemento da raiz do XML, aponta para as entidades existentes dentro do seu escopo
     * @param emailTomador : valor retornado quando o tipo de tomador nao e reconhecido,
     * na inicializacao pode estar como nulo.
     * @param infCteIde : elemento do XML dentro do escopo da tag <em>ide</em>.
     * */
    private String getEmailTomador(br.com.zenmeren.cte.TCTe.InfCte infCte, String emailTomador, br.com.zenmeren.cte.TCTe.InfCte.Ide infCteIde) {
        Integer tipoTomador;
        // toma03 takes precedence over toma4, so one of them must be present.
        if (infCteIde.getToma03() != null)
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma03().getToma().toString());
        }
        else
        {
            tipoTomador = Integer.parseInt(infCteIde.getToma4().getToma().toString());
        }
        // An unhandled toma value returns the incoming emailTomador. That is null from
        // mergeEmailsEnvioAutomatico and from mergeTodosEmailsEnvolvidosEnvioAutomatico.
        switch(tipoTomador) {
            case 0:
                
                br.com.zenmeren.cte.TCTe.InfCte.Rem infCteRem = infCte.getRem();
                emailTomador = StringUtils.isNotBlank(infCteRem.getEmail())? infCteRem.getEmail(): "";
                break;
            case 1:
                
                br.com.zenmeren.cte.TCTe.InfCte.Exped infCteExped = infCte.getExped();
                emailTomador = StringUtils.isNotBlank(infCteExped.getEmail())? infCteExped.getEmail(): "";
                break;
            case 2:
                
                br.com.zenmeren.cte.TCTe.InfCte.Receb infCteReceb = infCte.getReceb();
                emailTomador= StringUtils.isNotBlank(infCteReceb.getEmail())? infCteReceb.getEmail(): "";
                break;
            case 3:
                
                br.com.zenmeren.cte.TCTe.InfCte.Dest infCteDest = infCte.getDest();
                emailTomador = StringUtils.isNotBlank(infCteDest.getEmail())? infCteDest.getEmail(): "";
                break;
            case 4:
                
                br.com.zenmeren.cte.TCTe.InfCte.Ide.Toma4 infCteToma4 = infCteIde.getToma4();
                
                emailTomador = StringUtils.isNotBlank(infCteToma4.getEmail())? infCteToma4.getEmail(): "";
                break;
        }
        return emailTomador;
    }

    /***
     * Recebe o e-mail do tomador como parametro e adiciona (<code>novoEmail</code>) ao atributo <code>emailCopia</code>
     * para enviar automaticamente a copia do CTe para este e-mail na tag <code>ide</code>. Caso o atributo <code>emailCopia</code>
     * nao exista, cria um novo atributo <code>emailCopia</code> na entidade <code>ide</code> atraves do atributo <code>listaEmails</code>
     * contendo o e-mail do tomador. Caso ja exista um atributo <code>emailCopia</code>, pega a lista atual, concatena o e-mail do
     * tomador ao inicio da lista existente e em seguida substitui a lista existente por <code>novoEmail</code> :: listaAtual.
     * */
    public void concatenaEmailAdicionalNaListaAtual(br.com.zenmeren.cte2_00.TCTe.InfCte.Ide infCteIde, String novoEmail) {
        // Prepends novoEmail with ", ", or creates emailCopia with enviarDacte when absent. The
        // rules match the cte4_00 overload.
        if (infCteIde.getEmailCopia() != null) {
            String listaAntiga = infCteIde.getEmailCopia().getListaEmails();

            if (listaAntiga != null) {
                infCteIde.getEmailCopia().setListaEmails(
                        new StringBuilder(String.valueOf(novoEmail)).append(", ").append(listaAntiga).toString());
            } else {
                infCteIde.getEmailCopia().setListaEmails(novoEmail);
            }
        } else {
            br.com.zenmeren.cte2_00.TCTe.InfCte.Ide.EmailCopia emailCopia = infCteIde.addNewEmailCopia();
            emailCopia.setListaEmails(novoEmail);
            emailCopia.addNewEnviarDacte();
        }
    }
    
    /***
     * Recebe o e-mail do tomador como parametro e adiciona (<code>novoEmail</code>) ao atributo <code>emailCopia</code>
     * para enviar automaticamente a copia do CTe para este e-mail na tag <code>ide</code>. Caso o atributo <code>emailCopia</code>
     * nao exista, cria um novo atributo <code>emailCopia</code> na entidade <code>ide</code> atraves do atributo <code>listaEmails</code>
     * contendo o e-mail do tomador. Caso ja exista um atributo <code>emailCopia</code>, pega a lista atual, concatena o e-mail do
     * tomador ao inicio da lista existente e em seguida substitui a lista existente por <code>novoEmail</code> :: listaAtual.
     * */
    public void concatenaEmailAdicionalNaListaAtual(br.com.zenmeren.cte.TCTe.InfCte.Ide infCteIde, String novoEmail) {
        // Prepends novoEmail with ", ", or creates emailCopia with enviarDacte when absent.
        // mergeTodosEmailsEnvolvidosEnvioAutomatico calls this once per party.
        if (infCteIde.getEmailCopia() != null) {
            String listaAntiga = infCteIde.getEmailCopia().getListaEmails();

            if (listaAntiga != null) {
                infCteIde.getEmailCopia().setListaEmails(
                        new StringBuilder(String.valueOf(novoEmail)).append(", ").append(listaAntiga).toString());
            } else {
                infCteIde.getEmailCopia().setListaEmails(novoEmail);
            }
        } else {
            br.com.zenmeren.cte.TCTe.InfCte.Ide.EmailCopia emailCopia = infCteIde.addNewEmailCopia();
            emailCopia.setListaEmails(novoEmail);
            emailCopia.addNewEnviarDacte();
        }
    }

}
