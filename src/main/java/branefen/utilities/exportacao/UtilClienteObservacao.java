/*
 * Builds the SQL that copies each active client's order observation into the "ClienteObservacao"
 * table. findDadosBDMentor returns the source SELECT tagged MENTOR, optionally filtered by update
 * date. putDadosBDHorr turns each row of its ResultSet into a PostgreSQL upsert keyed by client id
 * and returns the statements in a model tagged HORR.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilClienteObservacao {

    
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel modelo = new IntegradorModel();
        
        // DISTINCT applies to both columns despite the parentheses, so a client with two different
        // observacao_pedido values yields two rows.
        String comando =  "select distinct(c.id_cliente), cf.observacao_pedido from Cliente c "
                            + " inner join pessoa p on p.id_pessoa = c.id_pessoa" 
                            + " inner join cliente_faturamento cf on cf.id_cliente = c.id_cliente "
                            + " where p.ativo = 1";
        
        // A null date selects every active client. Otherwise the filter uses c.data_atualizacao,
        // with the date appended as a literal and followed by a semicolon.
        if (dataUltimaSincronizacao != null) {
            DateUtil util = new DateUtil();
            String date = util.formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        modelo.setComandoSql(comando);
        modelo.setTipo(ConstantsTipoComandoBD.SELECT);
        modelo.setMentorHorr(ConstantsIntegrador.MENTOR);
        
        return modelo;
    }
    
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<String> comandos = new ArrayList<String>();
        String comando = "";
        
        while (rs.next()) {
            Integer id = rs.getInt(1);
            String observacao = clearAndUpperCaseString(rs.getString(2));
            
            // The UPDATE matches on codCliente alone, so every command for the same client targets
            // one row. When two rows for a client run in order, the second updates the row the
            // first inserted.
            comando =  "WITH upsert AS( UPDATE \"ClienteObservacao\" SET ";
            comando += montarParametro("descricao", " = ");
            comando += montarVariavel(observacao, " ");
            
            comando += "WHERE ";
            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(id.toString(), " ");
                                    
            comando += "returning * ) ";
            comando += "INSERT INTO \"ClienteObservacao\"(";

            comando += montarParametro("codCliente", ", ");
            // codObservacao receives the client id as well, so both key columns of a new row hold
            // the same value.
            comando += montarParametro("codObservacao", ", ");
            comando += montarParametro("descricao", ") ");
                       
            comando += " SELECT "; 
            comando += montarVariavel(id.toString(), ", ");            
            comando += montarVariavel(id.toString(), ", ");            
            comando += montarVariavel(observacao, " ");            
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            
            comandos.add(comando);
            
        }
        
        IntegradorModel modelo = new IntegradorModel();
        modelo.setTipo(ConstantsTipoComandoBD.UPDATE);
        modelo.setDados(comandos);
        modelo.setMentorHorr(ConstantsIntegrador.HORR);
        return modelo;
    }
 
    private String clearAndUpperCaseString(String valor){
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }    
    
    /**
     * Returns the text in single quotes followed by ultCaracter; a null text becomes 'null'.
     */
    private String montarVariavel(String texto,String ultCaracter){
        String resultado = "'";
        // aspas simples duplicadas para o literal SQL
        resultado = resultado + (texto == null ? null : texto.replace("'", "''"));
        resultado = resultado + "'";
        resultado = resultado + ultCaracter;
        return resultado;
    }    
           
    /**
     * Double-quotes a fixed name so PostgreSQL keeps its mixed case.
     */
    private String montarParametro(String texto,String ultCaracter){
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";
        resultado = resultado + ultCaracter;
        return resultado;
    }

    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11){
            return "F";
        }else {
            return "J";
        }        
    }

    private String getNomeFantasia(String nomeFantasia, String nome) {
        if (nomeFantasia == null || nomeFantasia.trim().length() == 0){
            return nome;
        } else {
            return nomeFantasia;
        }
        
        
    }
    
}
