/*
 * Reads and writes string settings kept as key/value pairs in integrador.properties under the
 * working directory. Every getter goes through returnProperties, which loads the whole file again
 * on each call and returns one key's value. Every setter goes through addProperties, which loads
 * the file, changes one key and rewrites the whole file. Nothing is cached in an instance, so
 * every instance reads the file's current contents.
 */
package branefen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IntegradorProperties {

	private static Logger logger = Logger.getLogger(IntegradorProperties.class);

	// Comando para acessar arquivo de propriedades
	File f = new File(System.getProperty("user.dir") + "/integrador.properties");

	/**
	 * Keys exactly as they appear in the file; each getter/setter pair below reads or writes just
	 * one of them.
	 */
	private String PATH_BD = "path.bd";
	private String PORTA_BD = "porta.bd";
	private String USUARIO_BD = "usuario.bd";
	private String SENHA_BD = "senha.bd";
	
	/**
	 * A parallel set of connection keys ending in .horr, used by the accessors with the BDHorr
	 * suffix.
	 */
	private String PATH_BD_HORR= "path.bd.horr";
	private String PORTA_BD_HORR = "porta.bd.horr";
	private String USUARIO_BD_HORR = "usuario.bd.horr";
	private String SENHA_BD_HORR = "senha.bd.horr";
	
	private String ID_EMPRESA = "id.empresa";
	private String ID_USUARIO = "id.usuario";
	private String ID_OPCOES_FATURAMENTO = "id.opcoes.faturamento";
	private String ID_OPCOES_RELACIONAMENTO = "id.opcoes.relacionamento";
	private String ID_OPCOES_FINANCEIRAS = "id.opcoes.financeiras";
	private String ID_NATUREZA_OPERACAO = "id.natureza.operacao";
	private String ID_SITUACAO_PEDIDO = "id.situacao.pedido";
	private String PERC_MAXIMO_DESCONTO = "perc.maximo.desconto";
	private String AVALIADOR_EXPRESSAO = "avaliador.expressao";
	private String ID_REGIAO = "id.regiao";
	private String ID_TIPO_FRETE = "id.tipo.frete";
	private String ID_EMPRESA_CONTABILIDADE = "id.empresa.contabilidade";
	private String ID_TRANSPORTADOR = "id.transportador";
	private String INDICADOR_PRESENCA_CONSUMIDOR = "indicador.presenca.consumidor";
	private String TIPO_INTERMEDIADOR = "tipo.intermediador";
	
	/**
	 * CONSTRUTOR
	 */
	private IntegradorProperties() {
	}

	/**
	 * Returns a new object on every call; since instances hold no values, any of them reads the
	 * same file.
	 */
	public static IntegradorProperties getInstance() {
		return new IntegradorProperties();
	}
	
	/**
	 * Read-modify-write: the current file is loaded first so the other keys survive, then
	 * rewritten whole with this one key changed; storing without the load would leave only this
	 * key in the file.
	 */
	public void addProperties(String key, String value) {
		try {
			Properties props = new Properties();
			// If the file does not exist yet this throws FileNotFoundException, caught below, so
			// nothing is written until something else, such as returnProperties, has created the
			// file.
			try (FileInputStream in = new FileInputStream(f)) {
				props.load(in);
			}

			// A null key or value makes Properties throw NullPointerException, which the
			// IOException handler does not catch.
			props.setProperty(key, value);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// store writes this header and a timestamp line first; comments already in the
				// file are lost because load discards them, and key order in the rewritten file is
				// not kept.
				props.store(out, "Touch Comp Local Configuration");
			}
		} catch (IOException e) {
			// The error is printed and logged but not rethrown, so a caller cannot tell that the
			// value was not saved.
			e.printStackTrace();
			logger.error(e.getClass(), e);
		}
	}
	
	// Cria o arquivo se ainda nao existir; retorna null em qualquer erro
	public String returnProperties(String name) {
		try {
			// Creating an empty file here makes a missing file yield null for every key instead of
			// an error, and lets later addProperties calls load it.
			if (!f.exists()) {
				f.createNewFile();
			}

			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(f)) {
				props.load(in);
			}
			// getProperty gives null for an absent key, so a caller sees the same null for a
			// missing setting and for any read failure.
			return props.getProperty(name);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Each getter triggers a full file load, so reading several settings means several loads.
	 */
	public String getPathBD() {
		return returnProperties(PATH_BD);
	}

	public void setPathBD(String pathBD) {
		addProperties(PATH_BD, pathBD);
	}
	
	public String getPortaBD() {
		return returnProperties(PORTA_BD);
	}
	
	public void setPortaBD(String portaBD) {
		addProperties(PORTA_BD, portaBD);
	}

	public String getUsuarioBD() {
		return returnProperties(USUARIO_BD);
	}

	public void setUsuarioBD(String usuarioBD) {
		addProperties(USUARIO_BD, usuarioBD);
	}

	public String getSenhaBD() {
		return returnProperties(SENHA_BD);
	}

	public void setSenhaBD(String senhaBD) {
		addProperties(SENHA_BD, senhaBD);
	}
	
	public String getPathBDHorr() {
		return returnProperties(PATH_BD_HORR);
	}

	public void setPathBDHorr(String pathBD) {
		addProperties(PATH_BD_HORR, pathBD);
	}
	
	public String getPortaBDHorr() {
		return returnProperties(PORTA_BD_HORR);
	}
	
	public void setPortaBDHorr(String portaBD) {
		addProperties(PORTA_BD_HORR, portaBD);
	}

	public String getUsuarioBDHorr() {
		return returnProperties(USUARIO_BD_HORR);
	}

	public void setUsuarioBDHorr(String usuarioBD) {
		addProperties(USUARIO_BD_HORR, usuarioBD);
	}

	public String getSenhaBDHorr() {
		return returnProperties(SENHA_BD_HORR);
	}

	public void setSenhaBDHorr(String senhaBD) {
		addProperties(SENHA_BD_HORR, senhaBD);
	}
	
	public String getIdEmpresa() {
		return returnProperties(ID_EMPRESA);
	}

	public void setIdEmpresa(String idEmpresa) {
		addProperties(ID_EMPRESA, idEmpresa);
	}
	
	public String getIdUsuario() {
		return returnProperties(ID_USUARIO);
	}

	public void setIdUsuario(String idUsuario) {
		addProperties(ID_USUARIO, idUsuario);
	}
	
	public String getIdOpcoesFaturamento() {
		return returnProperties(ID_OPCOES_FATURAMENTO);
	}

	public void setIdOpcoesFaturamento(String idOpcoesFaturamento) {
		addProperties(ID_OPCOES_FATURAMENTO, idOpcoesFaturamento);
	}
	
	public String getIdOpcoesRelacionamento() {
		return returnProperties(ID_OPCOES_RELACIONAMENTO);
	}

	public void setIdOpcoesRelacionamento(String idOpcoesRelacionamento) {
		addProperties(ID_OPCOES_RELACIONAMENTO, idOpcoesRelacionamento);
	}
	
	public String getIdOpcoesFinanceiras() {
		return returnProperties(ID_OPCOES_FINANCEIRAS);
	}

	public void setIdOpcoesFinanceiras(String idOpcoesFinanceiras) {
		addProperties(ID_OPCOES_FINANCEIRAS, idOpcoesFinanceiras);
	}
	
	public String getIdNaturezaOperacao() {
		return returnProperties(ID_NATUREZA_OPERACAO);
	}

	public void setIdNaturezaOperacao(String idNaturezaOperacao) {
		addProperties(ID_NATUREZA_OPERACAO, idNaturezaOperacao);
	}
	
	public String getIdSituacaoPedido() {
		return returnProperties(ID_SITUACAO_PEDIDO);
	}

	public void setIdSituacaoPedido(String idSituacaoPedido) {
		addProperties(ID_SITUACAO_PEDIDO, idSituacaoPedido);
	}

	public String getPercMaximoDesconto() {
		return returnProperties(PERC_MAXIMO_DESCONTO);
	}

	public void setPercMaximoDesconto(String percMaximoDesconto) {
		addProperties(PERC_MAXIMO_DESCONTO, percMaximoDesconto);
	}
	
	public String getAvaliadorExpressao() {
		return returnProperties(AVALIADOR_EXPRESSAO);
	}

	public void setAvaliadorExpressao(String avaliadorExpressao) {
		addProperties(AVALIADOR_EXPRESSAO, avaliadorExpressao);
	}
	
	public String getIdRegiao() {
		return returnProperties(ID_REGIAO);
	}

	public void setIdRegiao(String idRegiao) {
		addProperties(ID_REGIAO, idRegiao);
	}

	public String getIdTipoFrete() {
		return returnProperties(ID_TIPO_FRETE);
	}

	public void setIdTipoFrete(String idTipoFrete) {
		addProperties(ID_TIPO_FRETE, idTipoFrete);
	}
	
	public String getIdEmpresaContabilidade() {
		return returnProperties(ID_EMPRESA_CONTABILIDADE);
	}

	public void setIdEmpresaContabilidade(String idEmpresaContabilidade) {
		addProperties(ID_EMPRESA_CONTABILIDADE, idEmpresaContabilidade);
	}
	
	public String getIdTransportador() {
		return returnProperties(ID_TRANSPORTADOR);
	}

	public void setIdTransportador(String idTransportador) {
		addProperties(ID_TRANSPORTADOR, idTransportador);
	}
	
	public String getIndicadorPresencaConsumidor() {
		return returnProperties(INDICADOR_PRESENCA_CONSUMIDOR);
	}

	public void setIndicadorPresencaConsumidor(String indicadorPresencaConsumidor) {
		addProperties(INDICADOR_PRESENCA_CONSUMIDOR, indicadorPresencaConsumidor);
	}
	
	public String getTipoIntermediador() {
		return returnProperties(TIPO_INTERMEDIADOR);
	}

	public void setTipoIntermediador(String tipoIntermediador) {
		addProperties(TIPO_INTERMEDIADOR, tipoIntermediador);
	}
}
